// Stand-in for the proxylet API of SMS: the answer to a submitted message.
package com.caltarex.proxylet.sms;

public interface SubmitMessageResp extends ShortMessageResp {
}
