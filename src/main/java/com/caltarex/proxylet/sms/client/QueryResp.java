package com.caltarex.proxylet.sms.client;

/**
 * The query resp is the reply sent by the SMI Connector SMInA socket client after receiving the response of the query operation from the
 * SMS Server
 */
public interface QueryResp extends Resp {

    public String getMessageId();

    public String getFinalDate();

    /**
     * Message state and error code are plain integers taken from the server reply.
     */
    public int getMessageState();

    public int getErrorCode();

}
