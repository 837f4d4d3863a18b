package com.caltarex.proxylet.mail.smtp;

/**
 * The <code>SmtpRcptTo</code> interface allows to get the SmtpAddress object
 * associated with the RCPT TO command.
 * <p>
 * 
 * @see SmtpMailFrom
 * @see SmtpAddress
 */
public interface SmtpRcptTo {

    /**
     * Returns a SmtpAddress object. The <code>getEmailAddress()</code> should
     * never return null.
     * 
     * @return the SmtpAddress object associated with the RCPT TO command
     * @see SmtpMailFrom#getSmtpAddress
     */
    public SmtpAddress getSmtpAddress ();

    /**
     * Returns the forward-path given by the rcpt command. E.g. for the mail
     * command: RCPT TO:&lt;user@example.com&gt; OPT1 OPT2
     * <p>
     * we shall have now the forward-path variable set to: <code>user@example.com</code>
     * 
     * @return the forward path of the RCPT TO command
     */
    public String getForwardPath ();

    /**
     * Sets the <code>forward-path</code> field. If null is passed as value,
     * then the forward path is null. E.g.
     * 
     * <pre>
     * SmtpRcptTo rcptTo = (SmtpRcptTo) transaction.getAttribute (SmtpTransaction.ATTR_RCPT_TO);
     * rcptTo.setForwardPath (&quot;&lt;user@example.com&gt;&quot;);
     * will result in:
     * 
     * RCPT TO:&lt;user@example.com&gt;
     * </pre>
     */
    public void setForwardPath (String path);

    /**
     * Returns a string representation of the rcpt parameters, which may be
     * null. For e.g.:
     * 
     * <pre>
     * RCPT TO:&lt;user@example.com&gt; OPT1 OPT2 OPT3=3 OPT4=&quot;param with spaces&quot;
     * </pre>
     */
    public String getRcptParameters ();

    /**
     * Sets the rcpt parameters
     */
    public void setRcptParameters (String param);

}
