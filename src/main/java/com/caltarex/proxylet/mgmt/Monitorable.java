package com.caltarex.proxylet.mgmt;

/**
 * An object whose counters are reported to the admin and which takes admin commands.
 */
public interface Monitorable
{

    public int getMajorVersion ();

    public int getMinorVersion ();

    public int[] getCounters ();

    public void commandEvent (CommandEvent event);

}
