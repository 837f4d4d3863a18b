// Stand-in for a platform handler (the HTTP proxylet container): the plain handler that
// resource/calloutAgent/http.desc names. It takes up to 10 stacks whose name is its application
// name, logs what its connections do and counts them; it is thread safe only through the
// agent's wrapper and asks for a 100 ms exit delay.
package com.caltarex.mux;

import alcatel.tess.hometop.gateways.utils.Config;

public class PlainMuxHandler extends MuxHandler {

  private int opened, bytes;

  public PlainMuxHandler(int appId, String appName, String instanceName, MuxContext context) {
    super(appId, appName, instanceName, context);
  }

  public void init(Config config) {
    getMuxConfiguration().put(CONF_STACK_ID, new int[0]);
    getMuxConfiguration().put(CONF_STACK_NAME, getAppName());
    getMuxConfiguration().put(CONF_STACK_INSTANCE, new String[0]);
    getMuxConfiguration().put(CONF_STACK_HOST, new String[0]);
    getMuxConfiguration().put(CONF_CONNECTION_NUMBER, Integer.valueOf(10));
    getMuxConfiguration().put(CONF_THREAD_SAFE, Boolean.TRUE);
    getMuxConfiguration().put(CONF_EXIT_DELAY, Long.valueOf(100));
    getTracer().logInfo(getInstanceName() + " initialized");
  }

  public boolean accept(int stackId, String stackName, String stackHost, String stackInstance) {
    return true;
  }

  public void destroy() {
    getTracer().logInfo(getInstanceName() + " destroyed");
  }

  public void commandEvent(int command, int[] intParams, String[] strParams) {
    getTracer().logNotice(getInstanceName() + " received command " + command);
  }

  public int[] getCounters() {
    return new int[] { opened, bytes };
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public void muxOpened(MuxConnection conn) {
    opened++;
    getTracer().logInfo("Opened: " + conn);
  }

  public void muxClosed(MuxConnection conn) {
    opened--;
    getTracer().logInfo("Closed: " + conn);
  }

  public void muxData(MuxConnection conn, MuxHeader hdr, byte[] data, int off, int len) {
    bytes += len;
  }

  public void muxGlobalEvent(int identifierI, String identifierS, byte[] data, int off, int len) {
    getTracer().logInfo(getInstanceName() + " received global event " + identifierI + " from " + identifierS);
  }
}
