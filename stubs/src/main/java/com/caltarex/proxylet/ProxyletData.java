// Stand-in for the proxylet API's message data: what a proxylet sees of a request or response.
package com.caltarex.proxylet;

public interface ProxyletData {

  Object getAttribute(Object name);
}
