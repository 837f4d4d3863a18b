// Stand-in for the mux layer's DNS service: blocking look-ups handed on to java.net.InetAddress.
package com.caltarex.mux.util;

import com.caltarex.mux.MuxConnection;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSManager {

  private static MuxConnectionManager connectionManager;

  public static void setMuxConnectionManager(MuxConnectionManager manager) {
    connectionManager = manager;
  }

  /** The addresses of a name; empty when it is unknown. */
  public static String[] getByName(String name, MuxConnection via) {
    try {
      InetAddress[] all = InetAddress.getAllByName(name);
      String[] res = new String[all.length];
      for (int i = 0; i < all.length; i++) {
        res[i] = all[i].getHostAddress();
      }
      return res;
    } catch (UnknownHostException e) {
      return new String[0];
    }
  }

  /** The name of an address; empty when it has none. */
  public static String[] getByAddr(String addr, MuxConnection via) {
    try {
      String name = InetAddress.getByName(addr).getCanonicalHostName();
      return name.equals(addr) ? new String[0] : new String[] { name };
    } catch (UnknownHostException e) {
      return new String[0];
    }
  }
}
