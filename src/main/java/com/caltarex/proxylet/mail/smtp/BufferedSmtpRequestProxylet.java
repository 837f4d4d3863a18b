package com.caltarex.proxylet.mail.smtp;

import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.mail.BufferedMailRequestProxylet;

/**
 * The SmtpRequestProxylet is a Proxylet that has the following capabilities :
 * <ul>
 * <li><u>Full-blown Mail request manipulation</u> : the request object allows you
 * to detail the UDP/TCP addresses and to add/delete/update Mail fields.</li>
 * <li><u>Buffered Mime Message access</u> : this type of proxylet is a buffered
 * one, which means it is triggered by the API only when an entire request has
 * been received by the Mail loadbalancer. Therefore it has transparent access
 * to reading and writing on the full-length e-mail message.</li>
 * <li><b>Message Abortion</b> : with the
 * {@link com.caltarex.proxylet.mail.MailObject#sendError(int, String)} method,
 * a buffered request proxylet can stop the delivery of the message to the
 * upstream server, and reply immediately with any of the SMTP errors</li>
 * <li><u>Access to the Proxylet Context</u> : this allows the proxylet to
 * <ul>
 * <li>access the subscriber data</li>
 * <li>create and destroy tables</li>
 * <li>get or create the current Transaction (see the
 * {@link com.caltarex.proxylet.mail.smtp.SmtpTransaction} interface)</li>
 * <li>etc....</li>
 * </ul>
 * </li>
 * 
 */
public interface BufferedSmtpRequestProxylet extends BufferedMailRequestProxylet {

    /**
     * The <code>doRequest()</code> method is called by the SMTP framwork when
     * an entire request is ready to be sent to the upstream server.
     * <p>
     * 
     * @param request the SmtpRequest object
     * @return the connection state
     * @throws com.caltarex.proxylet.ProxyletException
     */
    public int doRequest (SmtpRequest request)
            throws ProxyletException;

    /**
     * Returns {@link com.caltarex.proxylet.Proxylet#ACCEPT}. When returning the
     * ACCEPT code, it means that the proxylet is interested in the processing
     * of the mail message :
     * <ul>
     * <li><code>ACCEPT</code>: invokes <code>doRequest()</code> once an entire
     * request is buffered, and takes the decision for the entire
     * mail-transaction. The API will switch to
     * <code>StreamedSmtpProxylet</code>,... if necessary</li>
     * </ul>
     * NOTE: when no proxylet accepts the SMTP request, we switch to byte-level
     * copy/bypass mode.
     * <p>
     * 
     * @param request the <code>SmtpRequest</code> object
     * @return a major proxylet code (e.g. {@link #ACCEPT})
     * @see BufferedMailRequestProxylet
     */
    public int accept (SmtpRequest request);

}
