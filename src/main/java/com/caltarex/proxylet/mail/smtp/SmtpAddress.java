package com.caltarex.proxylet.mail.smtp;

/**
 * The <code>SmtpAddress</code> interface allows to get the e-mail address or
 * the user name of an SMTP address.
 * <p>
 * E.g. for the smtp address &lt;example.com&gt;, we can write:<xmp> 
 * SmtpTransaction trans;
 * 
 * SmtpMailFrom mailfrom = (SmtpMailFrom) trans.getAttribute (SmtpTransaction.ATTR_MAIL_FROM);
 * SmtpAddress addr = mailfrom.getSmtpAddress ();
 * addr.setEmailAddress ("it-work@example.com");
 * addr.setUserName ("it-work");
 * System.err.println ("The email address is: " + addr.getEmailAddress ());
 * System.err.println ("The user name is: " + addr.getUserName ());</xmp> The
 * code snippet will then print:<xmp>
 * The email address is: it-work@example.com
 * The user name is: it-work</xmp>
 * <p>
 * 
 * @see SmtpMailFrom
 * @see SmtpRcptTo
 */
public interface SmtpAddress {

    /**
     * Returns the email address or null, if the address holds only phrases.
     */
    public String getEmailAddress ();

    /**
     * Set the email address of the smtp address
     */
    public void setEmailAddress (String addr);

    /**
     * Returns the user name or null, if the address only contains email
     * address.
     */
    public String getUserName ();

    /*
     * Sets the user name of the smtp address
     */
    public void setUserName (String user);

    /**
     * This method should probably not be used.
     */
    public String toString ();
}
