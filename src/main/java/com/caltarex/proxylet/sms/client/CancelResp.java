package com.caltarex.proxylet.sms.client;

/**
 * The CancelResp is the message sent by the SMI Connector SMInA socket client after receiving the result of the CancelMessage to the SMS
 * Server.
 */
public interface CancelResp extends Resp {

}
