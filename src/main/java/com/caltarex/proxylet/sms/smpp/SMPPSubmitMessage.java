package com.caltarex.proxylet.sms.smpp;

/**
 * The <code>SMPPSubmitMessage</code> class represents a SMPP submit message object.
 * 
 * @see com.caltarex.proxylet.sms.smpp.SMPPShortMessage
 */
public interface SMPPSubmitMessage extends SMPPShortMessage {

    /**
     * Both fields are optional. hasMoreMsgsToSend and hasNumberOfMessages report whether each is
     * present.
     */
    public byte getMoreMsgsToSend();

    public byte getNumberOfMessages();

    public boolean hasMoreMsgsToSend();

    public boolean hasNumberOfMessages();

    public void setMoreMsgsToSend(byte moreMsgsToSend);

    public void setNumberOfMessages(byte numberOfMessages);

}
