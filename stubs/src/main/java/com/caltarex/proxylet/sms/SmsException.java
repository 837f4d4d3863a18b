// Stand-in for the proxylet API of SMS: an error of the SMS link.
package com.caltarex.proxylet.sms;

public class SmsException extends Exception {

  public SmsException(String message) {
    super(message);
  }
}
