/*
 * Wraps a DeliverResp in a ShortMessageRespEvent, so listeners get its status and message id as
 * event fields and can still reach the full response through getDeliverResp.
 */
package com.caltarex.proxylet.sms.event;

import com.caltarex.proxylet.sms.DeliverResp;

/**
 * DeliverRespEvent is an event containing the DeliverResp
 * 
 * @see com.caltarex.proxylet.sms.DeliverResp
 */
public class DeliverRespEvent extends ShortMessageRespEvent {

    DeliverResp resp = null;

    public DeliverRespEvent(Object source, DeliverResp resp, int status, String messageId) {
        super(source, status, messageId);
        this.resp = resp;
    }

    /**
     * Reads status and message id from resp, so a null resp throws NullPointerException here; the
     * four-argument constructor lets callers supply those values directly.
     */
    public DeliverRespEvent(Object source, DeliverResp resp) {
        this(source, resp, resp.getStatus(), resp.getMessageId());
    }

    public String toString() {
        StringBuffer s = new StringBuffer("DeliverRespEvent:");
        s.append(" status: ").append(status).append(" messageId: ").append(messageId).append(" source: ").append(source);
        return s.toString();
    }

    /**
     * Method returning the underlying DeliverResp
     */
    public DeliverResp getDeliverResp() {
        return resp;
    }
}
