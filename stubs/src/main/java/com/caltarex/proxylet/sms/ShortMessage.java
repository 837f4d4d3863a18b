// Stand-in for the proxylet API of SMS: a short message.
package com.caltarex.proxylet.sms;

public interface ShortMessage {
}
