package com.caltarex.proxylet.mgmt;

import alcatel.tess.hometop.gateways.utils.Hashtable;

import com.caltarex.mgmt.reporter.Reporter;
import com.caltarex.mgmt.reporter.ReporterException;
import com.caltarex.proxylet.engine.Context;

/**
 * Registers monitorables of a context with the management reporter and forwards their alarms.
 */
public class ContextMonitor
    implements Monitor
{

    private static String host, dbHost;
    private static String inst;
    // process identifier
    private static int pid;
    private static int dbPort;

    private Context context;
    // The instance name is built from the global instance name, followed by "-" and the
    // application name when the context has one.
    private String instance;

    private Hashtable monitors = new Hashtable();

    public ContextMonitor (Context context)
    {
        this.context = context;
        // Requires init() to have run first; otherwise the name starts with "null".
        this.instance = inst;
        String instApp = context.getAppName();
        // An empty application name leaves the instance equal to the global name, e.g. "gw" versus
        // "gw-mail".
        if (instApp.length() > 0) {
            this.instance += "-";
            this.instance += instApp;
        }
    }

    public static void init (String local_host, String local_inst, int local_pid, String local_dbHost, int
        local_dbPort)
    {
        host = local_host;
        inst = local_inst;
        pid = local_pid;
        dbHost = local_dbHost;
        dbPort = local_dbPort;
    }

    public static String getHost ()
    {
        return host;
    }

    public static int getPid ()
    {
        return pid;
    }

    public static String getDbHost ()
    {
        return dbHost;
    }

    public static int getDbPort ()
    {
        return dbPort;
    }

    public String getId ()
    {
        return context.getId();
    }

    public Context getContext ()
    {
        return context;
    }

    /**
     * the automatically built monitored instance name
     * 
     * @return the instance name
     */
    public String getInstance ()
    {
        return this.instance;
    }

    /**
     * Register an object that needs to be monitored
     * 
     * @param monitorable
     *            the object to monitor
     * @return true if registered successfully, false otherwise
     */
    public boolean registerMonitorable (Monitorable monitorable)
    {
        // Each attempt takes a new number from the shared counter, even when init fails.
        ProxyletMonitor monitor = new ProxyletMonitor(this, monitorable);
        boolean res = monitor.init();
        if (res) {
            // Only successfully started monitors are kept, so alarms for a failed monitorable are
            // dropped.
            monitors.put(monitorable, monitor);
            // Publishes the reporter in the context under the proxylet instance name so it can be
            // looked up by that name.
            context.setAttribute(monitor.getInstanceName(), monitor.getReporter());
        }
        return res;
    }

    /**
     * Sends an info message: its id is the alarm id, at level 1, without the alarm flag.
     */
    public void sendMessage (Monitorable monitorable, int msgID, String msg)
    {
        sendAlarm(monitorable, msgID, 1, msg);
    }

    /**
     * Sends an alarm through the reporter of the given monitorable.
     */
    public void sendAlarm (Monitorable monitorable, int alarmID, int alarmLevel, String msg)
    {
        // A null message, or a monitorable that was never registered, is silently ignored.
        if (msg == null) return;
        ProxyletMonitor monitor = (ProxyletMonitor) monitors.get(monitorable);
        if (monitor == null) return;
        // bit 8 flags the level as an alarm
        boolean alarm = (alarmLevel & 8) == 8;
        // Only the flag value 8 is cleared; any other extra bit makes the level unknown and the
        // alarm is dropped.
        int alarmLevelWithoutMaskNorFlag = alarmLevel & ~8;
        int reporterAlarmLevel = 0;
        // map the level onto the reporter's alarm levels
        switch (alarmLevelWithoutMaskNorFlag) {
            case 1:
                reporterAlarmLevel = 0;
                break;
            case 2:
                reporterAlarmLevel = 2;
                break;
            case 3:
                reporterAlarmLevel = 1;
                break;
            // Levels outside 1 to 3, including 0, send nothing.
            default:
                return;
        }
        // The flag is carried over, e.g. 10 becomes 2|8 = 10 and 11 becomes 1|8 = 9.
        if (alarm) reporterAlarmLevel |= 8;
        Reporter reporter = monitor.getReporter();
        try {
            reporter.sendAlarm(alarmID, reporterAlarmLevel, msg);
        }
        catch (ReporterException ex) {
            // A failed send is only logged; the caller is not told.
            context.warn("ContextMonitor: could not send alarm: " + msg, ex);
        }
    }

    public String getInstanceName (Monitorable monitorable)
    {
        ProxyletMonitor monitor = (ProxyletMonitor) monitors.get(monitorable);
        if (monitor == null) return null;
        return monitor.getInstanceName();
    }

    public Object getReporter (Monitorable monitorable)
    {
        ProxyletMonitor monitor = (ProxyletMonitor) monitors.get(monitorable);
        if (monitor == null) return null;
        return monitor.getReporter();
    }

}
