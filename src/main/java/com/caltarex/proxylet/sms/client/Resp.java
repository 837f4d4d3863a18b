package com.caltarex.proxylet.sms.client;

/**
 * The <code>Resp</code> is the basic response returned by each operation of the SMI Connector SMInA socket client api.
 */
public interface Resp {

    /**
     * Gets the status of the operation
     * 
     * @return the status of the operation
     */
    public int getStatus();

    /**
     * Is the status of the operation OK
     * 
     * @return is the status of the operation is OK
     */
    public boolean isOK();


}
