/*
 * A distinct SmsHandler subtype that adds nothing; handleMessage repeats the inherited signature.
 */
package com.caltarex.sms;

import com.caltarex.proxylet.sms.ShortMessage;

public interface IncomingSmsHandler extends SmsHandler {

	public boolean handleMessage(ShortMessage shortMessage);

}
