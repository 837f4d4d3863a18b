// Stand-in for the proxylet API's context: the proxylets of one chain share it; it logs through
// the tracer of the thread.
package com.caltarex.proxylet;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

public class ProxyletContext {

  private final String name;

  public ProxyletContext(String name) {
    this.name = name;
  }

  public String getProxyletContextName() {
    return name;
  }

  public void log(String msg) {
    TracerManager.getThreadTracer().logInfo(name + ": " + msg);
  }

  public void debug(String msg) {
    TracerManager.getThreadTracer().logDebug(name + ": " + msg);
  }

  public void warn(String msg, Throwable t) {
    TracerManager.getThreadTracer().logWarn(name + ": " + msg, t);
  }
}
