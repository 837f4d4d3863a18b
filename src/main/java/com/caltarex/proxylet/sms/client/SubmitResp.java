package com.caltarex.proxylet.sms.client;

/**
 * The <code>SubmitResp</code> is the response of the submit short message operation is sent by the SMI Connector SMInA socket
 * client after sending a SubmitMessage to the SMS server.
 */
public interface SubmitResp extends Resp {

    /**
     * Id of the submitted message, the same kind of id that query, replace and cancel take.
     */
    public String getMessageId();

}
