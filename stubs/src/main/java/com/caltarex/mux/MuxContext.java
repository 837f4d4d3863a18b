// Stand-in for the mux layer's context: what the process hosting the handlers offers them.
package com.caltarex.mux;

import alcatel.tess.hometop.gateways.concurrent.ThreadPool;

import com.caltarex.mux.event.MuxMonitor;

public interface MuxContext {

  ThreadPool getThreadPool();

  MuxMonitor getMuxMonitor();
}
