package com.caltarex.proxylet.sms.smpp;

/**
 * The <code>SMPPDeliverMessage</code> class represents a SMPP short message object.
 * 
 * @see com.caltarex.proxylet.sms.smpp.SMPPShortMessage
 */
public interface SMPPDeliverMessage extends SMPPShortMessage {

}
