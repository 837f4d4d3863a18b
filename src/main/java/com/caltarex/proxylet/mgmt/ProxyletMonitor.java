/*
 * Binds one monitorable object to a management Reporter. init derives a short class name and an
 * instance name, builds the reporter parameters from the static host, process and database
 * settings held by ContextMonitor, then starts reporting under the context's instance as parent.
 * Once running, the reporter reads statistics from the monitorable's counters and hands commands
 * back to it as events. getInstanceName and getReporter hold null until init has run.
 */
package com.caltarex.proxylet.mgmt;

import com.caltarex.mgmt.bos.CoreMessage;
import com.caltarex.mgmt.bos.UserMessage;
import com.caltarex.mgmt.reporter.Reporter;
import com.caltarex.mgmt.reporter.ReporterException;
import com.caltarex.mgmt.reporter.ReporterInterface;

import java.util.Set;

public class ProxyletMonitor
    implements ReporterInterface
{
    /**
     * Shared by every ProxyletMonitor in the process, so numbering continues across contexts and
     * starts at 1.
     */
    private static int count = 1;

    private ContextMonitor contextMonitor;
    private Monitorable monitorable;
    private String appName;
    private String appInstance;
    private Reporter reporter;

    protected ProxyletMonitor (ContextMonitor contextMonitor, Monitorable monitorable)
    {
        this.contextMonitor = contextMonitor;
        this.monitorable = monitorable;
    }

    protected boolean init ()
    {

        appName = monitorable.getClass().getName();
        // Strips the package prefix, so "a.b.Echo" becomes "Echo"; a class in the default package
        // keeps its whole name because lastIndexOf returns -1.
        int index = appName.lastIndexOf('.');
        if (index != -1) {
            appName = appName.substring(index + 1);
        }
        appInstance = makeInstanceName();
        String[] reporterParams = {
            // class name
            appName,
            // instance
            appInstance,
            // subinstance
            "0",
            // host
            ContextMonitor.getHost(),
            // process id
            String.valueOf(ContextMonitor.getPid()),
            // db host
            ContextMonitor.getDbHost(),
            // db port
            String.valueOf(ContextMonitor.getDbPort())
        };
        try {
            reporter = new Reporter(this, monitorable.getMajorVersion(), monitorable.getMinorVersion(), reporterParams,
                    0);
            reporter.doStatisticsReporting();
            reporter.acceptApplicationCommands();
            reporter.setParentInstance(contextMonitor.getInstance());
            reporter.startReporting();
            contextMonitor.getContext().debug(
                    "The proxylet Monitor was successfully initialized for "
                            + monitorable.getClass().getName() + " - Assigned identifier: " + appInstance);
            return true;
        }
        catch (ReporterException e) {
            contextMonitor.getContext().warn(
                    "The proxylet Monitor could not be initialized for " + monitorable.getClass().getName()
                            + ": the Reporter could be initialized", e);
        }

        // Reached when any reporter call throws; the reporter field may already hold the
        // constructed object, but ContextMonitor then skips registering this monitor.
        return false;
    }

    public String getInstanceName ()
    {
        return appInstance;
    }

    Reporter getReporter ()
    {
        return reporter;
    }

    /**
     * With context instance "gw-app", class Echo and counter value 3, this yields "gw-app-Echo-3".
     */
    private String makeInstanceName ()
    {
        // add the automatically built monitored instance name
        String s = contextMonitor.getInstance() + "-";
        // add the inner application name
        s += appName + "-";
        // add the proxylet number within the app instance context
        s += String.valueOf(getCount());
        return s;
    }

    /**
     * Synchronized so that monitors initialized concurrently still draw distinct numbers.
     */
    private static synchronized int getCount ()
    {
        return count++;
    }

    // INTERFACE ReporterInterface
    public void propertiesUpdated (Set updatedProps)
    {
    // ignored
    }

    // INTERFACE ReporterInterface
    public int[] getStatistics ()
    {
        return monitorable.getCounters();
    }

    // INTERFACE ReporterInterface
    public void applicationCommandReceived (int cmd_id, String replyTo, UserMessage userMessage)
    {
        // A missing payload becomes empty parameter arrays rather than nulls.
        if (userMessage == null) {
            monitorable.commandEvent(new CommandEvent(cmd_id, new int[0], new String[0]));
        }
        else {
            // CoreMessage parameters are unpacked into a plain CommandEvent; any other payload is
            // passed whole in an IpcEvent with its reply address, and that event's parameter
            // arrays are null.
            if (userMessage instanceof CoreMessage) {
                CoreMessage coreMessage = (CoreMessage) userMessage;
                monitorable.commandEvent(new CommandEvent(cmd_id, coreMessage.getIntParams(), coreMessage
                        .getStrParams()));
            }
            else
                monitorable.commandEvent(new IpcEvent(cmd_id, replyTo, userMessage));
        }
    }

    public void addressingInformationReceived (String host, String instance, int port, String m_addr, String[] hosts,
            int[] ports, boolean b_addr)
    {

    }
}
