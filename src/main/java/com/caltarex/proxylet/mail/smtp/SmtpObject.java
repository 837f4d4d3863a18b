package com.caltarex.proxylet.mail.smtp;

import com.caltarex.proxylet.mail.MailObject;

/**
 * Common type for SMTP data objects. It gives access to the request or response that contains the
 * object, and either may be null.
 */
public interface SmtpObject extends MailObject {

    /**
     * Return a SmtpRequest which this object is included, or <code>null</code>
     * if none.
     * 
     * @return the SmtpRequest which this object belongs to or <code>null</code>
     */
    public SmtpRequest getSmtpRequest ();

    /**
     * Return a SmtpResponse which this object is included, or <code>null</code>
     * if none.
     * 
     * @return the SmtpResponse which this object belongs to or <code>null</code>
     */
    public SmtpResponse getSmtpResponse ();
}
