package com.caltarex.proxylet.sms.client;

/**
 * The data resp is the reply sent by the SMI Connector SMInA socket client after receiving the response of the DataMessage operation from
 * the SMS Server
 */
public interface DataResp extends SubmitResp {

    /**
     * Failure details added on top of the status and message id inherited from SubmitResp.
     */
    public int getDeliveryFailureReason();

    public NetworkErrorCode getNetworkErrorCode();

    public String getAdditionalStatusInfoText();

    public int getDpfResult();

}
