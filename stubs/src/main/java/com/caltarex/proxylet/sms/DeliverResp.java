// Stand-in for the proxylet API of SMS: the answer to a delivered message.
package com.caltarex.proxylet.sms;

public interface DeliverResp extends ShortMessageResp {
}
