package com.caltarex.proxylet.auth.interfaces;

/**
 * A single close() that frees resources set up by the implementing object.
 */
public interface ReleaseRessources {
	
	/**
	 * In order to close it's context, NxHttpCallbackHandler needs to have a 
	 * way to release some initialised ressources.<br>
	 * This interface defines this mechanism.
	 * 
	 *
	 */
	public void close ();

}
