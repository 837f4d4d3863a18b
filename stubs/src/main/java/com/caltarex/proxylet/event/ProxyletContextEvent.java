// Stand-in for the proxylet API's event about a proxylet context.
package com.caltarex.proxylet.event;

import com.caltarex.proxylet.ProxyletContext;

import java.util.EventObject;

public class ProxyletContextEvent extends EventObject {

  private final ProxyletContext context;

  public ProxyletContextEvent(Object source, ProxyletContext context) {
    super(source);
    this.context = context;
  }

  public ProxyletContext getProxyletContext() {
    return context;
  }
}
