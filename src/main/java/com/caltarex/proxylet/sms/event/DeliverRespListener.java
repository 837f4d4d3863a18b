package com.caltarex.proxylet.sms.event;

import com.caltarex.proxylet.sms.DeliverResp;

/**
 * DeliverRespEvent Listener
 * 
 * @see com.caltarex.proxylet.sms.DeliverResp
 */
public interface DeliverRespListener {
    /**
     * Event callback method
     */
    public void handleDeliverResp(DeliverResp resp);
}
