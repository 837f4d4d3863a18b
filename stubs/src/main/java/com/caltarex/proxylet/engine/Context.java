// Stand-in for the proxylet engine's context of one application: its id, application name and
// attributes, and its log.
package com.caltarex.proxylet.engine;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Context {

  private final String id;
  private final String appName;
  private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

  public Context(String id, String appName) {
    this.id = id;
    this.appName = appName;
  }

  public String getId() {
    return id;
  }

  public String getAppName() {
    return appName;
  }

  public void setAttribute(String name, Object value) {
    attributes.put(name, value);
  }

  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  public void debug(String msg) {
    TracerManager.getThreadTracer().logDebug(msg);
  }

  public void warn(String msg, Throwable t) {
    TracerManager.getThreadTracer().logWarn(msg, t);
  }
}
