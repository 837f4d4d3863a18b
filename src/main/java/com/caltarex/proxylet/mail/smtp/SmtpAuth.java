package com.caltarex.proxylet.mail.smtp;

/**
 * Gives access to an AUTH command's mechanism and optional initial response; setting either to
 * null removes it.
 */
public interface SmtpAuth {

    /**
     * Get the auth mechanism
     */
    public String getMechanism ();

    /**
     * Set the auth mechanism; if null, remove the AUTH command
     * 
     */
    public void setMechanism (String mech);

    /**
     * Get the initial response
     */
    public String getInitialResponse ();

    /**
     * Set the initial response; if null, remove any initial response
     * 
     */
    public void setInitialResponse (String str);

}
