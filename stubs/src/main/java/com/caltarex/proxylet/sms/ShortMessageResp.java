// Stand-in for the proxylet API of SMS: the SMS centre's answer to a short message.
package com.caltarex.proxylet.sms;

public interface ShortMessageResp {

  int getStatus();

  String getMessageId();
}
