// Stand-in for the proxylet API's configuration of one proxylet: its context and parameters.
// The engine hands new parameters in with update(), which tells the registered listeners.
package com.caltarex.proxylet;

import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

public class ProxyletConfig {

  private final ProxyletContext context;
  private Properties parameters;
  private final Set<ProxyletConfigListener> listeners = new LinkedHashSet<ProxyletConfigListener>();

  public ProxyletConfig(ProxyletContext context, Properties parameters) {
    this.context = context;
    this.parameters = parameters;
  }

  public ProxyletContext getProxyletContext() {
    return context;
  }

  public String getStringParameter(String name) throws ProxyletException {
    String value = parameters.getProperty(name);
    if (value == null) {
      throw new ProxyletException("Missing proxylet parameter: " + name);
    }
    return value;
  }

  public String getStringParameter(String name, String def) {
    return parameters.getProperty(name, def);
  }

  public boolean getBooleanParameter(String name) throws ProxyletException {
    return Boolean.parseBoolean(getStringParameter(name));
  }

  public void registerProxyletConfigListener(ProxyletConfigListener listener) {
    listeners.add(listener);
  }

  public void update(Properties parameters) throws ProxyletException {
    this.parameters = parameters;
    for (ProxyletConfigListener l : listeners) {
      l.configEvent(new ProxyletConfigEvent(this));
    }
  }
}
