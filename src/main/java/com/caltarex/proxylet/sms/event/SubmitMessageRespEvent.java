/*
 * Wraps a SubmitMessageResp in a ShortMessageRespEvent, so listeners get its status and message id
 * as event fields and can still reach the full response through getSubmitMessageResp.
 */
package com.caltarex.proxylet.sms.event;

import com.caltarex.proxylet.sms.SubmitMessageResp;

/**
 * SubmitMessageRespEvent is an event containing the SubmitMessageResp
 * 
 * @see com.caltarex.proxylet.sms.SubmitMessageResp
 */
public class SubmitMessageRespEvent extends ShortMessageRespEvent {

    private SubmitMessageResp resp = null;

    public SubmitMessageRespEvent(Object source, SubmitMessageResp resp, int status, String messageId) {
        super(source, status, messageId);
        this.resp = resp;
    }

    /**
     * Reads status and message id from resp, so a null resp throws NullPointerException here.
     */
    public SubmitMessageRespEvent(Object source, SubmitMessageResp resp) {
        this(source, resp, resp.getStatus(), resp.getMessageId());
    }

    /**
     * Prints the status and message id held by the event, which can differ from those in resp when
     * the four-argument constructor set them.
     */
    public String toString() {
        StringBuffer s = new StringBuffer("SubmitMessageRespEvent:");
        s.append(" status: ").append(status).append(" messageId: ").append(messageId).append(" source: ").append(source);
        return s.toString();
    }

    /**
     * Method returning the underlying SubmitMessageResp
     */
    public SubmitMessageResp getSubmitMessageResp() {
        return resp;
    }
}
