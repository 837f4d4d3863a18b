/*
 * Defines a mutable cancel request made only of String properties, each read and written through a
 * matching getter and setter, with no behavior beyond these accessors.
 */
package com.caltarex.proxylet.sms.client;

public interface CancelMessage {

    public void setChannel(String channel);

    public String getChannel();

    public String getServiceType();

    public void setServiceType(String serviceType);

    public String getMessageId();

    public void setMessageId(String messageId);

    public String getSourceAddress();

    public void setSourceAddress(String sourceAddress);

    public String getDestinationAddress();

    public void setDestinationAddress(String destinationAddress);

}
