// Stand-in for the proxylet API: what every proxylet offers its engine.
package com.caltarex.proxylet;

public interface Proxylet {

  void init(ProxyletConfig config) throws ProxyletException;

  void destroy();

  String getProxyletInfo();
}
