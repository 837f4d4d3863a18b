// Stand-in for the gateway utilities' table keyed by int.
package alcatel.tess.hometop.gateways.utils;

import java.util.HashMap;

public class IntHashtable {

  private final HashMap<Integer, Object> map = new HashMap<Integer, Object>();

  public synchronized Object put(int key, Object value) {
    return map.put(key, value);
  }

  public synchronized Object get(int key) {
    return map.get(key);
  }
}
