package com.caltarex.proxylet.ac.interfaces;

import com.caltarex.proxylet.auth.interfaces.ACAuthConfigListener;

/**
 * It extends <code>ACAuthConfigListener</code> adding access configuration notifications.
 * 
 */
public interface AccessConfigListener extends ACAuthConfigListener {

  /**
   * This method is called once a new access configuration is stored.
   * 
   * @param config_id
   *          the configuration name, i.e. the filename.
   */
  public abstract void acConfigChanged(String config_id);

  /**
   * This method should return the ID of the listener.
   */
  public abstract String getID();

  /**
   * This method should return the access configuration name.
   * 
   * @return the name of the access configuration entry.
   */
  public abstract String getAcConfigName();

  /**
   * The contract is not stated here. Implementations return it alongside the identifiers given by
   * getID and getAcConfigName.
   */
  public abstract String getAgentID();
}
