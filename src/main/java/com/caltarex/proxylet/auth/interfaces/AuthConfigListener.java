package com.caltarex.proxylet.auth.interfaces;

/**
 * Interface of some object which needs to be notified if an authentication configuration has changed.
 * According to the parameters of this methods, listeners can manage the update of their data sets.
 * 
 */

public interface AuthConfigListener extends ACAuthConfigListener {

	/**
	 * This method should be called after an authentication configuration has been modified.<br>
	 * @param physicalConfigId id of the authentication configuration which has changed.
	 * @param agentId Id of the agent calling this method.
	 */
	void authConfigChanged(String physicalConfigId, String agentId);

}
