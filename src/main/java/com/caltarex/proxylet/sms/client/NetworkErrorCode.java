package com.caltarex.proxylet.sms.client;

/**
 * Interface for sms network error codes.
 */
public interface NetworkErrorCode {

    /**
     * Returns the network error code type.
     *
     * @return The network error code type.
     */
    public int getNetworkType();

    /**
     * Returns the network error code.
     *
     * @return The network error code.
     */
    public int getErrorCode();

}
