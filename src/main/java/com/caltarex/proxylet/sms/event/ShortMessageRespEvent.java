package com.caltarex.proxylet.sms.event;

import java.util.EventObject;

/**
 * The base of the events carrying the SMS centre's answer to a short message: its status and the
 * message id.
 */
public class ShortMessageRespEvent extends EventObject {

    protected int status;
    protected String messageId = null;

    public ShortMessageRespEvent(Object source, int status, String messageId) {
        super(source);
        this.status = status;
        this.messageId = messageId;
    }

    public int getStatus() {
        return status;
    }

    public String getMessageId() {
        return messageId;
    }
}
