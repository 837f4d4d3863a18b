package com.caltarex.proxylet.sms.client;

/**
 * Message class used by the query short message operation of the client API
 * 
 */
public interface QueryMessage {
    /**
     * Set the channel use to send the messagse to the SMI Connector
     * 
     * @param channel
     *            use to send data
     */
    public void setChannel(String channel);

    /**
     * Get the channel in use
     * 
     * @return the channel
     */
    public String getChannel();

    /**
     * Get the message ID
     * 
     * @return message id used
     */
    public String getMessageId();

    /**
     * Set the message ID
     * 
     * @param messageId
     */
    public void setMessageId(String messageId);

    /**
     * Get the source address
     * 
     * @return the source address
     */
    public String getSourceAddress();

    /**
     * Set the source address
     * 
     * @param sourceAddress
     */
    public void setSourceAddress(String sourceAddress);
}
