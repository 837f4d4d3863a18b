// Stand-in for the mux layer's connection to a stack: run() opens a TCP connection to the
// announced address and port, hands what it reads to the handler, and reports opened, failed and
// closed to its owner.
package com.caltarex.mux.impl;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.utils.IntHashtable;

import com.caltarex.mux.MuxConnection;
import com.caltarex.mux.MuxHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class MuxConnectionImpl implements MuxConnection, Runnable {

  private static long keepAliveMs;

  private final MuxConnectionImplHandler owner;
  private final String stackName;
  private final String stackInstance;
  private final String address;
  private final int port;
  private final MuxHandler handler;
  private final Tracer tracer;

  public static void init(long keepAliveIntervalMs) {
    keepAliveMs = keepAliveIntervalMs;
  }

  public MuxConnectionImpl(MuxConnectionImplHandler owner, int stackId, String stackName, String stackHost,
      String stackInstance, String address, int port, MuxHandler handler, IntHashtable flags, Tracer tracer) {
    this.owner = owner;
    this.stackName = stackName;
    this.stackInstance = stackInstance;
    this.address = address;
    this.port = port;
    this.handler = handler;
    this.tracer = tracer;
  }

  public void run() {
    Socket socket;
    try {
      socket = new Socket(address, port);
      socket.setKeepAlive(keepAliveMs > 0);
    } catch (IOException e) {
      tracer.logWarn("Cannot connect " + this + ": " + e);
      owner.muxConnectionFailed(this);
      return;
    }
    tracer.logInfo("Connected " + this);
    owner.muxConnectionOpened(this);
    handler.muxOpened(this);
    try (InputStream in = socket.getInputStream()) {
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) >= 0) {
        handler.muxData(this, null, buf, 0, n);
      }
    } catch (IOException e) {
      tracer.logWarn("Read failed on " + this + ": " + e);
    }
    tracer.logInfo("Closed " + this);
    handler.muxClosed(this);
    owner.muxConnectionClosed(this);
  }

  public Tracer getTracer() {
    return tracer;
  }

  public String getStackInstance() {
    return stackInstance;
  }

  public String toString() {
    return "MuxConnection[" + stackName + "/" + stackInstance + " " + address + ":" + port + "]";
  }
}
