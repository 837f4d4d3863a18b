package com.caltarex.proxylet.sms.client;

import java.util.ArrayList;

/**
 * The submit multi resp is the reply sent by the SMI Connector SMInA socket client after receiving the response of the SubmitMulti operation from
 * the SMS Server
 */
public interface SubmitMultiResp extends SubmitResp {

    /**
     * Count of destinations that the SubmitMulti operation did not reach.
     */
    public int getNoUnsuccess();

    /**
     * Raw ArrayList; this interface does not fix the element type.
     */
    public ArrayList getUnsuccessSme();

}
