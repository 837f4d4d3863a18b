package com.caltarex.proxylet.auth.utils;

import alcatel.tess.hometop.gateways.logger.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * When a user has been successfully authenticated, this context object
 * normally is available to the proxylet in the http session so that
 * when required, the proxylet can retrieve user credentials (actually
 * normally hidden in the login context).
 * This also allows the proxylet to programatically log out the user.
 */

public class AuthContext {

  
  protected LoginContext loginContext = null;

  /**
   * A null login context is accepted: getSubject then returns null and logout does nothing.
   */
  public AuthContext(LoginContext loginContext) {
    this.loginContext = loginContext;
  }

  public Subject getSubject() {
    if (loginContext != null) {
      return loginContext.getSubject();
    } 
    return null;
  }

  public LoginContext getLoginContext() {
    return loginContext;
  }

  /**
   * Best effort to call the login context method logout
   */
  public void logout() {
    // A LoginException is logged at level 0 and swallowed, so callers never see a failed logout.
    if (loginContext != null) {
      try {
	loginContext.logout();
	// The level check avoids building the message when level 3 logging is off.
	if (Logger.isEnabled(3)) debug("User successfully logged out");
      } catch (LoginException E) {
	error("An exception occured while trying to logout user", E);
      }
    }
  }
  
  private void error(String msg, Exception E) {
    Logger.log(this, 0, "Auth - AuthContext::" + msg, E);
  }

  private void debug(String msg) {
    Logger.log(this, 3, "Auth - AuthContext::" + msg);
  }



}
