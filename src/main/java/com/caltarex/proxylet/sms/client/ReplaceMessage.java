package com.caltarex.proxylet.sms.client;

/**
 * The replace message which is a message sent after a submit or broadcast. It is used to update the short message waiting in the SMS
 * Server.
 */
public interface ReplaceMessage {

    /**
     * The channel is kept as a plain string, the same way as in QueryMessage and CancelMessage.
     */
    public void setChannel(String channel);

    public String getChannel();

    /**
     * Identifies the short message already waiting in the SMS Server that this replace updates.
     */
    public String getMessageId();

    public void setMessageId(String messageId);

    public String getSourceAddress();

    public void setSourceAddress(String sourceAddress);

    /**
     * Schedule delivery and validity period are held as strings, not as dates or durations.
     */
    public void setScheduleDelivery(String scheduleDelivery);

    public String getScheduleDelivery();

    public void setValidityPeriod(String validityPeriod);

    public String getValidityPeriod();

    /**
     * This boolean getter uses the get prefix rather than is.
     */
    public boolean getStatusReportRequest();

    public void setStatusReportRequest(boolean statusReportRequest);

    /**
     * Set user_data according to a byte representation
     */
    public void setUserData(byte[] userData);

    /**
     * Set user_data according to a String representation or Hexadecimal data in form of "aabb" string.
     * @see #setHexa(boolean)
     */
    public void setUserData(String userData);

    /**
     * Get user_data according to a byte representation
     */
    public byte[] getUserData();

    /**
     * Get user_data according to a String representation
     */
    public String getUserDataAsString();

    /**
     * Set the format of the String representation of user_data, as well as when user_data is set from String using {@link #setUserData(String)}
     */
    public void setHexa(boolean isHexa);

    /**
     * Get the format of the String representation of user_data
     */
    public boolean isHexa();

}
