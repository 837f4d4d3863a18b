package com.caltarex.proxylet.sms.smpp;

import com.caltarex.proxylet.sms.ShortMessage;
import com.caltarex.proxylet.sms.SmsException;

/**
 * The <code>SMPPShortMessage</code> class represents a SMPP short message object.
 * 
 * SMPP specification extension for short messages that can be received or send by the proxylet.
 */
public interface SMPPShortMessage extends ShortMessage {

    /**
     * Get the message payload.
     * 
     * @return the message payload.
     */
    public byte[] getMessagePayload();

    /**
     * Get the payload type.
     * 
     * @return the payload type.
     */
    public byte getPayloadType();

    /**
     * Get the short segment message reference.
     * 
     * @return the segment message reference.
     */
    public short getSarMsgRefNum();

    /**
     * Get the segment sequence number.
     * 
     * @return the segment sequence number.
     */
    public short getSarSegmentSeqnum();

    /**
     * Get the total number of segment.
     * 
     * @return the total number of segment.
     */
    public short getSarTotalSegments();

    /**
     * Get the message reference of the user's response.
     * 
     * @return the message reference of the user's response
     */
    public short getUserMessageReference();

    /**
     * Get the reponse code specific to the user.
     * 
     * @return the reponse code specific to the user.
     */
    public short getUserResponseCode();

    /**
     * Each has method tells whether the matching optional field is present. Check it before
     * relying on the value from the getter.
     */
    public boolean hasMessagePayload();

    public boolean hasPayloadType();

    public boolean hasSarMsgRefNum();

    /**
     * The segment fields travel together: the reference number ties segments to one message, and
     * the sequence number places a segment within the total.
     */
    public boolean hasSarSegmentSeqnum();

    public boolean hasSarTotalSegments();

    public boolean hasUserMessageReference();

    /**
     * setUserResponseCode takes a byte while getUserResponseCode returns a short. A value set
     * through this interface therefore lies between -128 and 127.
     */
    public boolean hasUserResponseCode();

    /**
     * Set the message payload.
     * 
     * @param messagePayload
     *            the message payload.
     */
    public void setMessagePayload(byte[] messagePayload);

    /**
     * Set the payload type.
     * 
     * @param payloadType
     *            the payload type.
     */
    public void setPayloadType(byte payloadType);

    /**
     * Set the short segment message reference.
     * 
     * @param sarMsgRefNum
     *            the segment message reference.
     */
    public void setSarMsgRefNum(short sarMsgRefNum);

    /**
     * Set the segment sequence number.
     * 
     * @param sarSegmentSeqnum
     *            the segment sequence number.
     * @throws SmsException
     *             if the value is less than 0.
     */
    public void setSarSegmentSeqnum(short sarSegmentSeqnum) throws SmsException;

    /**
     * Set the total number of segment.
     * 
     * @param sarTotalSeqments
     *            the total number of segment.
     * @throws SmsException
     *             if the value is less than 0.
     */
    public void setSarTotalSegments(short sarTotalSeqments) throws SmsException;

    /**
     * Set the message reference of the user's response.
     * 
     * @param userMessageReference
     *            the message reference of the user's response
     */
    public void setUserMessageReference(short userMessageReference);

    /**
     * Set the reponse code specific to the user.
     * 
     * @param userResponseCode
     *            the reponse code specific to the user.
     */
    public void setUserResponseCode(byte userResponseCode);

}
