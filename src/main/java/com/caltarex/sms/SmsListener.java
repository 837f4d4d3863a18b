/*
 * Callback contract with overloads for messages and for their responses; handleSent also takes a
 * boolean flag, while handleReceived takes only the object.
 */
package com.caltarex.sms;

import com.caltarex.proxylet.sms.ShortMessage;
import com.caltarex.proxylet.sms.ShortMessageResp;

public interface SmsListener {

	public void handleSent(ShortMessage shortMessage, boolean isSubmittedOnTheLink);

	public void handleSent(ShortMessageResp shortMessageResp, boolean isSubmittedOnTheLink);

	public void handleReceived(ShortMessage shortMessage);

	public void handleReceived(ShortMessageResp shortMessageResp);

}
