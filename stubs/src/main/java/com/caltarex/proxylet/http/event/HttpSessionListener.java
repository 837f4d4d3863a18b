// Stand-in for the proxylet API's listener of client sessions.
package com.caltarex.proxylet.http.event;

public interface HttpSessionListener {

  void sessionCreated(HttpSessionEvent event);

  void sessionDestroyed(HttpSessionEvent event);
}
