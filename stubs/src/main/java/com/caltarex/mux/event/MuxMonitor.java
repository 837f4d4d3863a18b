// Stand-in for the mux layer's monitor: lets a handler send a message to the handler of another
// application in the same process.
package com.caltarex.mux.event;

public interface MuxMonitor {

  /** False when no handler serves that application. */
  boolean sendMuxGlobalEvent(String appName, int identifierI, String identifierS, byte[] data, int off, int len);
}
