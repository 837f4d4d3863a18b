package com.caltarex.proxylet.sms.client;

/**
 * The replace resp is a respo sent by the SMI Connector SMInA socket client after receiving the result of the ReplaceMessage to the SMS
 * Server.
 */
public interface ReplaceResp extends Resp {

}
