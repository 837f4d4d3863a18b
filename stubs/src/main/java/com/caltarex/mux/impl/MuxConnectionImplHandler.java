// Stand-in for the mux layer: who is told what happens to a mux connection.
package com.caltarex.mux.impl;

public interface MuxConnectionImplHandler {

  void muxConnectionOpened(MuxConnectionImpl connection);

  void muxConnectionFailed(MuxConnectionImpl connection);

  void muxConnectionClosed(MuxConnectionImpl connection);
}
