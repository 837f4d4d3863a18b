package com.caltarex.proxylet.mail.smtp;

import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.mail.StreamedMailRequestProxylet;

/**
 * A <code>StreamedSmtpRequestProxylet</code> is a Proxylet used to handle SMTP buffers
 * at the byte level if needed. It is invoked by the Mail API when :
 * <ul>
 * <li>there is no proxylet interested in any SMTP transaction part ({@link #ACCEPT})
 * </li>
 * <li>there is no proxylet interested in the currently processed SMTP transaction part.
 * </li>
 * </ul>
 * The Proxylet is then able to handle byte-level SMTP buffers, in the VirtualChannel.
 * It can then invoke the VirtualChannel API to send bytes up or
 * down between the loadbalancer and the client.
 * <p>
 * Please read the {@link com.caltarex.proxylet.virtual.VirtualChannel} API for a
 * complete description of the interactions between an AVP and the engine.
 * Usually this type of proxylet is reserved for advanced developers,
 * because it implies a complete knowledge of the mail protocol.
 * <p>
 * 
 *
 */
public interface StreamedSmtpRequestProxylet extends StreamedMailRequestProxylet {

    /**
     * The <code>doRequest()</code> method is called by the SMTP framwork when
     * the SMTP module has received byte-level data from the SMTP client to
     * relay to the upstream server.
     * 
     * @param request the SmtpRequest object
     * @return the connection state
     * @throws com.caltarex.proxylet.ProxyletException
     */
    public int doRequest(SmtpRequest request) throws ProxyletException;

    /**
     * Returns {@link com.caltarex.proxylet.Proxylet#ACCEPT}.
     * When returning the ACCEPT code, it means that the proxylet is interested in
     * the current part of this SMTP transaction:
     * <ul>
     * <li><code>ACCEPT</code>: invokes <code>doRequest()</code> once an entire request is buffered.
     * The API will switch to <code>StreamedSmtpProxylet</code>,...
     * if necessary</li>
     * </ul>
     * NOTE: when no proxylet accepts the request, we switch to byte-level copy/bypass mode.
     * <p>
     * @param request the <code>SmtpRequest</code> object
     * @return a major proxylet code (e.g. {@link #ACCEPT})
     * @see BufferedSmtpRequestProxylet
     */
    public int accept(SmtpRequest request);

}
