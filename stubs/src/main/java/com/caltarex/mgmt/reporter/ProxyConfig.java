// Stand-in for the admin server's configuration of an application: the properties the reporter
// delivers, as PropValues; updates tell the registered listeners.
package com.caltarex.mgmt.reporter;

import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.mgmt.bos.PropValue;

import java.util.Set;

public class ProxyConfig extends Config {

  public ProxyConfig(String appName, Set props) {
    setName(appName);
    set(props);
  }

  private String[] set(Set props) {
    String[] keys = new String[props.size()];
    int i = 0;
    for (Object o : props) {
      PropValue p = (PropValue) o;
      keys[i++] = p.getName();
      setProperty(p.getName(), String.valueOf(p.getValue()));
    }
    return keys;
  }

  public void updateProperties(Set props) throws ConfigException {
    fireChanged(set(props));
  }
}
