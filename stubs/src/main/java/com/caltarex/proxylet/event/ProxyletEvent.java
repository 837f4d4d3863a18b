// Stand-in for the proxylet API's event about a message.
package com.caltarex.proxylet.event;

import com.caltarex.proxylet.ProxyletData;

import java.util.EventObject;

public class ProxyletEvent extends EventObject {

  private final ProxyletData data;

  public ProxyletEvent(Object source, ProxyletData data) {
    super(source);
    this.data = data;
  }

  public ProxyletData getProxyletData() {
    return data;
  }
}
