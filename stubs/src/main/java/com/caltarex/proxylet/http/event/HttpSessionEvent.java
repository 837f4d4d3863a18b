// Stand-in for the proxylet API's event about a client session.
package com.caltarex.proxylet.http.event;

import com.caltarex.proxylet.http.HttpSession;

import java.util.EventObject;

public class HttpSessionEvent extends EventObject {

  public HttpSessionEvent(HttpSession session) {
    super(session);
  }

  public HttpSession getSession() {
    return (HttpSession) getSource();
  }
}
