package com.caltarex.proxylet.mail.smtp;

import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.mail.MailMessage;

/**
 * The SmtpClient class allows APIGateway users to build sending part of
 * SMTP-EMAIL proxylets.
 */
public interface SmtpClient {

    /**
     * Set the context and retrieved from it the passThroughPairs
     * 
     * @param ctx the ProxyletContext to be set, must be not null
     */
    public void setContext (ProxyletContext ctx);

    /*
     * Sending - services
     */
    public void send (MailMessage data) throws SmtpException;

    /**
     * Adds one recipient for the message to send; failures surface as SmtpException.
     */
    public void addRecipient (String rcpt) throws SmtpException;

    /**
     * Sets the originator address for the message to send; failures surface as SmtpException.
     */
    public void setOriginator (String ori) throws SmtpException;

    /**
     * Set the smtpHost name and its tcpPort
     */
    public void setServer (String smtpHost, int tcpPort);

    /**
     * Set the smtpHost name, using the default tcpPort
     */
    public void setServer (String smtpHost);

    /**
     * Set the client domain name; this name cannot be changed during the
     * transaction; any change will be ignored. this value is <code>null</code>
     * by default and means no "HELO" phase
     * 
     * @param str the new Domain Name, can be <code>null</code>
     */
    public void setClientDomainName (String str);
}
