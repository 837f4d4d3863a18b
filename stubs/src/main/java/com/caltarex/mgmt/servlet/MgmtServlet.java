// Stand-in for the admin server's management servlet: its manager knows the applications that
// have settings in the management properties (table 4 of the dbase store).
package com.caltarex.mgmt.servlet;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.mgmt.bos.PropValue;

public class MgmtServlet {

  private static final Manager manager = new Manager();

  public static Manager getManager() {
    return manager;
  }

  public static class Manager {

    /** The application's name, or null when the admin server does not know it. */
    public Object getApplication(String name) {
      FastCache cache = new FastCache();
      cache.listSetup(4, null, false);
      for (Object e : cache.listEntries(0)) {
        if (new PropValue(((FastCache.Entry) e).getKey(), null).getModule().equals(name)) {
          return name;
        }
      }
      return null;
    }
  }
}
