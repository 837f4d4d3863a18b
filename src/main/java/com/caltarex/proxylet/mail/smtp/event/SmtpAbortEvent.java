package com.caltarex.proxylet.mail.smtp.event;

import com.caltarex.proxylet.ProxyletData;
import com.caltarex.proxylet.event.ProxyletEvent;

/**
 * SMTP proxylets can register in the ProxyletContext, a SmtpAbortListener on a Proxylet basis.
 * 
 */
public class SmtpAbortEvent extends ProxyletEvent {

    /**
     * Constructor specially defined for ProxyletEvents.
     * 
     * @param source The source object that fired this event.
     * @param data The proxylet data that fired this event.
     */
    public SmtpAbortEvent(Object source, ProxyletData data) {
        // The firing object and the ProxyletData both go to ProxyletEvent; this class adds no
        // state of its own.
        super(source, data);
    }
}
