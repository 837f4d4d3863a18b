package com.caltarex.proxylet.mgmt;

/**
 * Monitors the Monitorables of a context: reports them and sends their messages and alarms.
 */
public interface Monitor
{

    public boolean registerMonitorable (Monitorable monitorable);

    public void sendMessage (Monitorable monitorable, int msgID, String msg);

    public void sendAlarm (Monitorable monitorable, int alarmID, int alarmLevel, String msg);

    public String getInstanceName (Monitorable monitorable);

    public Object getReporter (Monitorable monitorable);

}
