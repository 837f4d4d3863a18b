/*
 * Base contract that takes a ShortMessage and returns a boolean from handleMessage.
 */
package com.caltarex.sms;

import com.caltarex.proxylet.sms.ShortMessage;

public interface SmsHandler {

	public boolean handleMessage(ShortMessage shortMessage);

}
