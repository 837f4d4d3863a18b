package com.caltarex.proxylet.auth.utils;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.http.event.HttpSessionEvent;
import com.caltarex.proxylet.http.event.HttpSessionListener;

public class UserMonitor implements HttpSessionListener {

  public void sessionCreated(HttpSessionEvent se) {
    // Nothing to do.
  }

  /**
   * When a session is destroyed, this method checks whether an AuthContext is stored in the
   * session and, if so, logs out the user.
   */
  public void sessionDestroyed(HttpSessionEvent se) {
    AuthContext authContext = (AuthContext) se.getSession().getAttribute(
        "nx.auth.utils.AuthContext");

    if (Logger.isEnabled(3)) {
      debug("Session has been destroyed: " + se.getSession());
      if (authContext != null) {
        debug("AuthContext is not null. Trying to logout user");
        authContext.logout();
      }
      else {
        debug("AuthContext is null. No user to logout");
      }
    }
    else {
      if (authContext != null) {
        authContext.logout();
      }
    }
  }

  /**
   * Logger method
   */
  private void debug(String s) {
    Logger.log(this, 3, "Auth - UserMonitor::" + s);
  }
}
