package com.caltarex.proxylet.mgmt;

import com.caltarex.mgmt.bos.UserMessage;

public class IpcEvent
    extends CommandEvent
{

    private String replyTo;
    private UserMessage userMessage;

    public IpcEvent (int cmd_id, String replyTo, UserMessage user_msg)
    {
        // There are no integer or string parameters; the raw payload and the reply address are
        // kept instead.
        super(cmd_id, null, null);
        this.replyTo = replyTo;
        this.userMessage = user_msg;
    }

    /**
     * Returns the address of the "caller" of this command
     */
    public String getReplyTo ()
    {
        return this.replyTo;
    }

    /**
     * Returns the user's payload included in the command
     */
    public UserMessage getUserMessage ()
    {
        return this.userMessage;
    }

}
