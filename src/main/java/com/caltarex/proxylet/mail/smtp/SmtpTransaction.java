package com.caltarex.proxylet.mail.smtp;

import com.caltarex.proxylet.mail.MailTransaction;

/**
 * The transaction is an object which holds the entire SMTP
 * <code>request-response</code> pair for an SMTP conversation. From the
 * {@link com.caltarex.proxylet.mail.BufferedMailRequestProxylet} or
 * {@link com.caltarex.proxylet.mail.StreamedMailRequestProxylet}
 * interface, the transaction object allows you to access the entire
 * transaction data including both the data field of the client's request
 * and the server's response. 
 * <p> 
 * This is useful when taking a decision associated with a response to a given
 * request.
 * <p>
 * A snippet of code associated with a basic usage of this interface is
 * <p>
 * <xmp> MailRequest request = trans.getClientRequest () MailResponse response =
 * trans.getServerResponse ()
 * 
 * if (request.getMailObjectType () == MailObject.SMTP_REQUEST) { SmtpRequest
 * smtpRequest = (SmtpRequest) request;
 * 
 * if ((smtpRequest.getCommandCode () == SmtpRequest.CommandCode.EHLO) &&
 * response.isSuccess ()) { SmtpResponse smtpRes = trans.getServerResponse
 * (smtpRequest); // analyse the EHLO response } }</xmp>
 * <p>
 * You can set/get any attributes:
 * <ul>
 * <li><code>SmtpTransaction.ATTR_MAIL_FROM</code>: the key used to get/set the
 * reverse path. Note that if you wish to clear the reverse path value, you need
 * to set this value to null (using a setter). If you use a remover, the
 * attribute will be ignored.
 * <li><code>SmtpTransaction.ATTR_RCPT_TO</code> the key used-not-null to get the
 * last set value of the forward path. Try to set or remove an attribute won't
 * cause an exception, but is ignored silently.
 * <li><code>SmtpTransaction.ATTR_AUTH</code> set or clear this attribute to
 * notify whether the smtp transaction is authenticated or not.
 * </ul>
 * <p>
 * 
 * @see SmtpMailFrom
 * @see SmtpRcptTo
 * @see SmtpResponse
 */
public interface SmtpTransaction extends MailTransaction {

    /**
     * The <code>ATTR_MAIL_FROM</code> key represents the smtp command
     * <code>MAIL FROM:</code> for the entire transaction.
     * <p>
     * E.g. not using an attribute filter:<xmp> SmtpTransaction trans;
     * 
     * SmtpRequest fromRequest = trans.getAttribute
     * (SmtpTransaction.ATTR_MAIL_FROM, false); SmtpResponse fromResponse =
     * trans.getAttribute (SmtpTransaction.ATTR_MAIL_FROM, false); printf
     * ("from request: %s\n", fromRequest != null ? fromRequest.toString () :
     * "null"); printf ("from response: %s\n", fromResponse != null ?
     * fromResponse.toString () : "null");</xmp> For the current request,
     * the snippet will print:<xmp>
     * from request: MAIL FROM:<smtp@example.com>
     * from response: 250 Mail request accepted.</xmp> As the above :<xmp>
     * SmtpMailFrom mailFrom = trans.getAttribute (SmtpTransaction.ATTR_MAIL_FROM);
     * // setters
     * mailFrom.setReversePath("smtp@example.com"); mailFrom.setMailParameters(new
     * String(""));</xmp>
     * <p>
     * will issue the smtp command:<xmp>MAIL FROM:<smtp@example.com></xmp>
     * <p>
     * Note that in the snippet, <code>mail parameters</code> were set to the
     * empty string.
     * 
     * @see SmtpMailFrom
     */
    public final static String ATTR_MAIL_FROM = "%MAIL";

    /**
     * The <code>ATTR_RCPT_TO</code> key represents the smtp command
     * <code>RCPT TO:</code> at the last time it has been set.
     * <p>
     * Using the getter:<xmp> SmtpTransaction trans;
     * 
     * SmtpRequest rcptRequest = trans.getAttribute
     * (SmtpTransaction.ATTR_RCPT_TO, false);
     * printf ("last set rcpt request: %s\n",
     * rcptRequest != null ? rcptRequest.toString () : "null");</xmp>
     * <p>
     * this printf will display the string:<xmp>
     * last set rcpt request: RCPT TO:<smtp@example.com></xmp>
     * 
     * @see SmtpRcptTo
     */
    public final static String ATTR_RCPT_TO = "%RCPT";

    /**
     * The <code>ATTR_AUTH</code> key represents the authentication state
     * of the smtp transaction.
     */
    public final static String ATTR_AUTH = "%AUTH";

    /**
     * The <code>ATTR_EHLO</code> key represents the negociated extensions
     * used in an ESMTP Transaction, and collected when iterating on a smtp
     * response/request pair. Some indication can be found at in RFC1869. Add OR
     * remove this attribute won't have any effect (silently ignored.)
     * <p>
     * 
     * <pre>
     * SmtpTransaction trans;
     * ExtensionList extensions = trans.getAttribute(SmtpTransaction.ATTR_EHLO);
     * </pre>
     * 
     * @see SmtpResponse
     * @see SmtpRequest#EHLO
     */
    public final static String ATTR_EHLO = "%EHLO";

    /**
     * The <code>ATTR_SIZE_RFC1870</code> key represents the message size
     * declared with the SIZE extension described in RFC 1870. Add OR remove this
     * attribute won't have any effect (silently ignored.)
     * <p>
     * 
     * <pre>
     * SmtpTransaction trans;
     * int rfc1870 = trans.getAttribute(SmtpTransaction.ATTR_SIZE_RFC1870);
     * </pre>
     * 
     * @see SmtpRequest#EHLO
     */
    public final static String ATTR_SIZE_RFC1870 = "%SIZE";

    /**
     * Return the SMTP request <code>CommandCode</code> for the client
     * SMTP request.<xmp> SmtpTransaction trans;
     * 
     * boolean mailFound = (trans.getCommandCode () == SmtpRequest.CommandCode.MAIL_FROM)</xmp>
     * <p>
     * Note that the above code snippet looks for a previously issued MAIL FROM
     * SMTP query.
     * <p>
     */
    public SmtpRequest.CommandCode getCommandCode ();
}
