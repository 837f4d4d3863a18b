// Stand-in for the proxylet API's listener of configuration changes.
package com.caltarex.proxylet.event;

import com.caltarex.proxylet.ProxyletException;

public interface ProxyletConfigListener {

  void configEvent(ProxyletConfigEvent event) throws ProxyletException;
}
