// Stand-in for the proxylet API's event: a proxylet's configuration changed.
package com.caltarex.proxylet.event;

import com.caltarex.proxylet.ProxyletConfig;

import java.util.EventObject;

public class ProxyletConfigEvent extends EventObject {

  public ProxyletConfigEvent(ProxyletConfig config) {
    super(config);
  }

  public ProxyletConfig getProxyletConfig() {
    return (ProxyletConfig) getSource();
  }
}
