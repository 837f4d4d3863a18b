package com.caltarex.proxylet.sms.smpp;

/**
 * The <code>SMPPDeliverReport</code> class represents a SMPP deliver report object.
 * 
 * @see com.caltarex.proxylet.sms.smpp.SMPPShortMessage
 */
public interface SMPPDeliverReport extends SMPPShortMessage {

}
