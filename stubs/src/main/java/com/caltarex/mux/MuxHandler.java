// Stand-in for the mux layer's handler base class. Its configuration (getMuxConfiguration, filled
// by init) tells which stacks it takes (CONF_STACK_*: an int[] of ids, and a String or String[]
// for name, instance and host, empty arrays matching all), how many (CONF_CONNECTION_NUMBER,
// Integer), whether its callbacks need serializing (CONF_THREAD_SAFE, Boolean) and how long the
// process waits before exit (CONF_EXIT_DELAY, Long ms).
package com.caltarex.mux;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import java.util.Hashtable;

public abstract class MuxHandler {

  public static final String CONF_STACK_ID = "mux.stack.id";
  public static final String CONF_STACK_NAME = "mux.stack.name";
  public static final String CONF_STACK_INSTANCE = "mux.stack.instance";
  public static final String CONF_STACK_HOST = "mux.stack.host";
  public static final String CONF_CONNECTION_NUMBER = "mux.connection.number";
  public static final String CONF_THREAD_SAFE = "mux.thread.safe";
  public static final String CONF_EXIT_DELAY = "mux.exit.delay";

  private final int appId;
  private final String appName;
  private final String instanceName;
  private final MuxContext context;
  private final Hashtable configuration = new Hashtable();

  public MuxHandler(int appId, String appName, String instanceName, MuxContext context) {
    this.appId = appId;
    this.appName = appName;
    this.instanceName = instanceName;
    this.context = context;
  }

  public int getAppId() {
    return appId;
  }

  public String getAppName() {
    return appName;
  }

  public String getInstanceName() {
    return instanceName;
  }

  public MuxContext getMuxContext() {
    return context;
  }

  public Hashtable getMuxConfiguration() {
    return configuration;
  }

  /** The handler's message tracer (configuration key "tracer.msg"), else the default one. */
  public Tracer getTracer() {
    Tracer t = (Tracer) getMuxConfiguration().get("tracer.msg");
    return t == null ? TracerManager.getTracer() : t;
  }

  public abstract boolean accept(int stackId, String stackName, String stackHost, String stackInstance);

  public abstract void init(Config config) throws ConfigException;

  public abstract void destroy();

  public abstract void commandEvent(int command, int[] intParams, String[] strParams);

  public abstract int[] getCounters();

  public abstract int getMajorVersion();

  public abstract int getMinorVersion();

  public abstract void muxOpened(MuxConnection conn);

  public abstract void muxClosed(MuxConnection conn);

  public abstract void muxData(MuxConnection conn, MuxHeader hdr, byte[] data, int off, int len);

  /** A message another handler or the admin sent to this one. */
  public void muxGlobalEvent(int identifierI, String identifierS, byte[] data, int off, int len) {
  }

  // Socket callbacks: the stacks of this stand-in open no sockets for their handlers.

  public void tcpSocketListening(MuxConnection conn, int io, int port, int backlog, boolean nat, long ref,
      int numSockets) {
  }

  public void tcpSocketConnected(MuxConnection conn, int io, int dstIp, int dstPort, int srcIp, int srcPort,
      int mss, int winScale, boolean nat, boolean ssl, long ref, int numSockets) {
  }

  public void tcpSocketClosed(MuxConnection conn, int io) {
  }

  public void tcpSocketData(MuxConnection conn, int io, long ref, byte[] data, int off, int len) {
  }

  public void udpSocketBound(MuxConnection conn, int io, int port, int maxMessageSize, boolean nat, long ref,
      int numMessages) {
  }

  public void udpSocketClosed(MuxConnection conn, int io) {
  }

  public void udpSocketData(MuxConnection conn, int io, long ref, int srcIp, int srcPort, int dstIp,
      int dstPort, byte[] data, int off, int len) {
  }
}
