// Stand-in for the proxylet API of SMS: the link to the SMS centre.
package com.caltarex.proxylet.sms;

public interface SmsClient {

  SubmitMessage newSubmitMessage();

  SubmitMessageResp submitMessage(SubmitMessage message) throws SmsException;
}
