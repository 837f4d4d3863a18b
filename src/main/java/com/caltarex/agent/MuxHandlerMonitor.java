/*
 * Links one mux handler to a Reporter: the static init stores process-wide values (host, parent
 * instance, pid, database host and port), and each monitor combines them with its handler's
 * identity. The instance init builds the Reporter, turns on statistics reporting and application
 * commands, and starts it. After that the Reporter's callbacks are passed to the handler:
 * statistics come from its counters and commands go to its event methods. The static init has to
 * run first, or the identity array holds null values and zeros.
 */
package com.caltarex.agent;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import com.caltarex.mgmt.bos.UserMessage;
import com.caltarex.mgmt.reporter.Reporter;
import com.caltarex.mgmt.reporter.ReporterException;
import com.caltarex.mgmt.reporter.ReporterInterface;
import com.caltarex.mux.MuxHandler;

import java.util.Set;

public class MuxHandlerMonitor implements ReporterInterface {

  private MuxHandler handler;
  private Reporter reporter;
  private static int count=1;
  private static String host;
  private static String inst;
  private static String dbHost;
  private static int pid;
  private static int dbPort;

  public static void init(String h, String i, int p, String dbH, int dbP) {
    host = h;
    inst = i;
    pid = p;
    dbHost = dbH;
    dbPort = dbP;
  }
  
  public MuxHandlerMonitor(MuxHandler h) {
    handler = h;
  }

  /**
   * The identity array is built in a fixed order: app name, instance, app id, host, pid, database
   * host, database port. The method returns false, after a debug log, only when a
   * ReporterException occurs.
   */
  protected boolean init() {
    String[] bosInfos = new String[] {
      handler.getAppName(),
      handler.getInstanceName(),
      String.valueOf(handler.getAppId()),
      host, // physical host
      String.valueOf(pid), //pid
      dbHost, //db host
      String.valueOf(dbPort) //db port
    };
    try {
      reporter = new Reporter(this, handler.getMajorVersion(), handler.getMinorVersion(), bosInfos, 0);
      reporter.doStatisticsReporting();
      reporter.acceptApplicationCommands();
      reporter.setParentInstance(inst);
      reporter.setTracer(handler.getTracer());
      reporter.startReporting();
      TracerManager.getTracer().logDebug("The MuxHandlerMonitor was successfully initialized for " + handler.getAppName());
      return true;
    }
    catch (ReporterException e) {
      TracerManager.getTracer().logDebug("The MuxHandlerMonitor could not be initialized for " + handler.getAppName(), e);
      return false;
    }
  }


  Reporter getReporter() {
    return reporter;
  }

  public int[] getStatistics() {
    return handler.getCounters();
  }

  public void addressingInformationReceived(String hostname, String inetAddr,
					    int port, String address,
					    String[] hostnames,
					    int[] ports, boolean hasChanged) { 
    // Not used
  }
  
  public void propertiesUpdated(Set props) {
    // Not used
  }
  
  /**
   * Shared empty arrays, so a command without data reaches the handler with no arguments instead
   * of null.
   */
  private static int[] VOID_I = new int[0];
  private static String[] VOID_S = new String[0];

  public void applicationCommandReceived(int cmd, String address,
                                        UserMessage data) {
                                                                              
    // Data that is absent becomes a command event; a byte array wrapper becomes a global event
    // covering the whole array; any other type is only logged at notice level.
    if(data == null) {
      handler.commandEvent(cmd, VOID_I, VOID_S);
    }
    else if(data instanceof MuxMonitorImpl.ByteArrayWrapper) {
      byte[] array = ((MuxMonitorImpl.ByteArrayWrapper)data).getByteArray();
      handler.muxGlobalEvent(cmd, address, array, 0, array.length);
    }
    else {
      handler.getTracer().logNotice("MuxHandlerMonitor received unknown message: "+data.getClass().getName());
    }
  }

}
