/*
 * Callback contract through which a SubmitMessageResp is handed to an implementer.
 */
package com.caltarex.proxylet.sms.event;

import com.caltarex.proxylet.sms.SubmitMessageResp;

public interface SubmitMessageRespListener {

    public void handleSubmitMessageResp(SubmitMessageResp resp);

}
