package com.caltarex.proxylet.mail.smtp;

/**
 * The <code>SmtpMailFrom</code> interface allows to get the SmtpAddress object
 * associated with the MAIL FROM command.
 * <p>
 * E.g. for the snippet: <xmp> SmtpTransaction trans;
 * 
 * // we get the SMTP request command for MAIL FROM: SmtpMailFrom mailfrom =
 * (SmtpMailFrom) trans.getAttribute (SmtpTransaction.ATTR_MAIL_FROM); // we get
 * back the SmtpAddress object of the request SmtpAddress addr =
 * mailfrom.getSmtpAddress (); System.err.println ("The address email is: " +
 * addr.getEmailAddress ());</xmp> The code snippet will print then:<xmp>
 * MAIL FROM:<it-work@example.com>
 * The address email is: it-work@example.com</xmp>
 * <p>
 * Note that in this snippet, <code>mail parameters</code> are null. Don't forget
 * to check if they are so before setting them via
 * <code>setMailParameters()</code> method.
 * <p>
 * 
 * @see SmtpRcptTo
 * @see SmtpAddress
 */
public interface SmtpMailFrom {

    /**
     * Returns a SmtpAddress object. The <code>getEmailAddress()</code> should
     * never return null.E.g.
     * <p>
     * 
     * <pre>
      SmtpTransaction trans = ...;
      // we get back the mail from of the current smtp transaction
      SmtpMailFrom mailFrom = (SmtpMailFrom) trans.getAttribute (SmtpTransaction.ATTR_MAIL_FROM);
      //we get the address from
      SmtpAddress addr = mailFrom.getSmtpAddress ();       
      addr.setEmailAddress ("user@example.com");       
      addr.setUserName ("user");
      System.err.println ("The email address is " + addr.getEmailAddress ());
      System.err.println ("The user name is " + addr.getUserName ());
    * </pre>
     * 
     * @return the SmtpAddress object associated with the MAIL FROM command
     */
    public SmtpAddress getSmtpAddress ();

    /**
     * Returns the reverse-path given by the mail from command. E.g. for the mail
     * command:
     * 
     * <pre>
     * MAIL FROM: &lt;user@example.org&gt;
     * </pre>
     * 
     * we shall have now the reverse-path variable set to:
     * 
     * <pre>
     * &lt;user@example.org&gt;
     * </pre>
     */
    public String getReversePath ();

    /**
     * Sets the <code>reverse-path</code> field. If null is passed as value,
     * then the reverse path is null, which means the <>.
     * 
     * <pre>
     * SmtpMailFrom mailFrom = (SmtpMailFrom) trans.getAttribute (SmtpTransaction.ATTR_MAIL_FROM);
     * mailFrom.setReversePath (&quot;&lt;user@example.org&gt;&quot;);
     * will result in:
     * 
     * MAIL FROM: &lt;user@example.org&gt;
     * </pre>
     */
    public void setReversePath (String path);

    /**
     * Returns a string representation of the mail parameters, which may be null
     * (none). For e.g.:
     * 
     * <pre>
     * MAIL FROM:&lt;user@example.org&gt; OPT1 OPT2 OPT3=3 OPT4=&quot;param with spaces&quot;
     * </pre>
     */
    public String getMailParameters ();

    /**
     * Sets the <code>mail parameters</code> field.
     */
    public void setMailParameters (String param);

}
