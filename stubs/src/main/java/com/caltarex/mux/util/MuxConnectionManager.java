// Stand-in for the mux layer's list of open connections.
package com.caltarex.mux.util;

import com.caltarex.mux.MuxConnection;

import java.util.Enumeration;
import java.util.Vector;

public class MuxConnectionManager {

  private final Vector<MuxConnection> connections = new Vector<MuxConnection>();

  public void addMuxConnection(MuxConnection c) {
    connections.add(c);
  }

  public void removeMuxConnection(MuxConnection c) {
    connections.remove(c);
  }

  public Enumeration getMuxConnections() {
    return ((Vector) connections.clone()).elements();
  }
}
