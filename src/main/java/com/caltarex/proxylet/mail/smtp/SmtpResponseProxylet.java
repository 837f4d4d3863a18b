package com.caltarex.proxylet.mail.smtp;

import com.caltarex.proxylet.Proxylet;
import com.caltarex.proxylet.ProxyletException;

/**
 * <p>
 * The <code>SmtpResponseProxylet</code> is a proxylet that has the following
 * capabilities:
 * <ul>
 * <li><u>Partial SMTP response manipulation</u> : the response object allows you
 * to see all the fields and can be rewritten.<br>
 * <li><u>Access to the SMTP context</u> : SMTP headers can be read and deleted.
 * <li><u>Access to the proxylet context</u> to tables, etc.
 * </ul>
 * <p>
 * 
 * @see SmtpRequest
 */
public interface SmtpResponseProxylet extends Proxylet {

    /**
     * Default returned value in {@link #accept}.
     * <p>
     * In {@link #accept}. Return this value to inform the receiving Api that
     * you are willing to handle request/responses for the given proxylet.
     * 
     * @see #accept
     */
    public final static int ACCEPT = 3;

    /**
     * Acceptation value. See {@link #accept}.
     * 
     * <p>
     * Use this value to inform the API that an {@link #ACCEPT} may be
     * delivered, but that the proxylet may block within its code.
     * 
     * @see #ACCEPT
     */
    public final static int ACCEPT_MAY_BLOCK = 7;

    /**
     * Default returned value in {@link #accept}. This value means that the
     * proxylet doesn't want to be notified of this SMTP response
     * 
     * @see #accept
     */
    public final static int IGNORE = 0;

    // ----------------------------------------------------------------
    /*
     * Values returned by the <code>doResponse()</code> SmtpResponseProxylet method. The
     * doResponse() method can return one of
     * several codes <code>SAME_PROXYLET FIRST_PROXYLET NEXT_PROXYLET LAST_PROXYLET ABORT</code>
     * <ul>
     * <li><code>SAME_PROXYLET</code> continue with the same proxylet which
     * returned the SAME_PROXYLET
     * <li><code>FIRST_PROXYLET</code> continue with the first proxylet that
     * accepted the request
     * <li><code>NEXT_PROXYLET</code> continue with the next proxylet in the
     * sequence of SmtpResponseProxylet that accepted the request
     * <li><code>LAST_PROXYLET</code> no more proxylet to be called for this
     * SMTP transaction
     * </ul>
     * <p>
     * For a complete description of these sequence, see the
     * {@link com.caltarex.proxylet.Proxylet} page.
     * 
     * @see #ACCEPT
     * @see BufferedSmtpRequestProxylet
     * @see StreamedSmtpRequestProxylet
     */

    /**
     * Proxylet return code value. Same proxylet's <code>doRequest()</code>
     * shall be called with the next received SMTP request
     * <p>
     * 
     * @see #FIRST_PROXYLET
     */
    public final static int SAME_PROXYLET = 9999;

    /**
     * Proxylet return code value. SMTP framework will invoke back the 1st
     * proxylet that accepted the current SMTP request with the next received
     * data
     * <p>
     * 
     * @see #SAME_PROXYLET
     */
    public final static int FIRST_PROXYLET = 10000;

    /**
     * Proxylet return code value. SMTP framework will invoke the next proxylet
     * that accepted the current
     * SMTP request with the next received data.
     * <p>
     * 
     * @see #LAST_PROXYLET
     */
    public final static int NEXT_PROXYLET = 10001;

    /**
     * Proxylet return code value. It tells SMTP framework that it shall not
     * bother us any further for the remaining of the client request.
     * <p>
     * 
     * @see #NEXT_PROXYLET
     */
    public final static int LAST_PROXYLET = 10002;

    /**
     * Proxylet return code value. Code returned to close the
     * current SMTP connection
     * <p>
     * 
     * @see #LAST_PROXYLET
     */
    public final static int ABORT = 10005;

    /**
     * The doResponse method to obtain access to the response object before it
     * is delivered to the client.
     * 
     * @param response the SmtpResponse object
     * @return the major return code
     * @throws ProxyletException if the response cannot be processed
     */
    public int doResponse (SmtpResponse response) throws ProxyletException;

    /**
     * Returns a major code telling whether the proxylet is willing to handle
     * the SMTP response.
     * 
     * @param response the SMTP response
     * @return the major proxylet code (e.g. {@link #ACCEPT}, {@link #IGNORE},
     *         ...)
     * @see BufferedSmtpRequestProxylet
     */
    public int accept (SmtpResponse response);

}
