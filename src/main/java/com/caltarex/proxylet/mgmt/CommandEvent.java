package com.caltarex.proxylet.mgmt;

/**
 * An admin command sent to a Monitorable: its id, with its integer and string parameters.
 */
public class CommandEvent
{

    private int cmdId;
    private int[] intParams;
    private String[] strParams;

    public CommandEvent (int cmdId, int[] intParams, String[] strParams)
    {
        this.cmdId = cmdId;
        this.intParams = intParams;
        this.strParams = strParams;
    }

    public int getCommandId ()
    {
        return this.cmdId;
    }

    public int[] getIntParams ()
    {
        return this.intParams;
    }

    public String[] getStrParams ()
    {
        return this.strParams;
    }

}
