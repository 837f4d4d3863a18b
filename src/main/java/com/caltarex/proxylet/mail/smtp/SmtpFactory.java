package com.caltarex.proxylet.mail.smtp;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * <p>Simple helper class for retrieving a {@link SmtpClient} for sending SMTP mail.
 * When the MailClient library is present, 
 * {@link #newSmtpClient()} and {@link #newSmtpClient(String)} will return a sendmail-enabled
 * SmtpClient.
 * </p>
 * 
 */
public class SmtpFactory {
    
    /**
     * Implementation class loaded by reflection
     */
    private static final String MAIL_CLIENT_CLASS = "com.caltarex.mail.client.MailClient";
    /**
     * Optional License constructor
     */
    private static Constructor licenseConstructor;
    /**
     * One shared argument array is reused for every constructor call; newSmtpClient(String)
     * synchronizes on it.
     */
    private static Object[] licenseArgs;
    
    static {
        // The single slot holds the callerId handed to MailClient's String constructor.
        licenseArgs = new Object[1];
    }

    /**
     * This class has only static helpers and is never instantiated.
     */
    private SmtpFactory() {
    }

    /**
     * <p>
     * Helper method to get an SmtpClient.
     * </p>
     * 
     * @return a SmtpClient or null if : <br>
     *         - com.caltarex.mail.client.MailClient is not in the class path <br>
     */

    public static SmtpClient newSmtpClient() {
        // Loading by name keeps the MailClient library an optional runtime dependency. Any
        // failure, including a missing class, is printed and yields null instead of an exception.
        try {
            return (SmtpClient) Class.forName(MAIL_CLIENT_CLASS).newInstance();
        } catch (Exception ex) {
            System.out.println(ex);
            return null;
        }
    }

    /**
     * <p>Simple helper method to get an SmtpClient for the caller identified by callerId.</p>
     * @param callerId the unique identifier of this caller. This MUST NOT be null or empty.
     * @return a SmtpClient
     * @throws IllegalArgumentException if callerId is null or empty
     * @throws RuntimeException if the SmtpClient cannot be loaded or instanciated
     */
    public static SmtpClient newSmtpClient(String callerId) 
    {
        // Both null and "" are rejected before any reflection work.
        if ((callerId == null) || (callerId.length() == 0))
        	throw new IllegalArgumentException("callerId is null");
        // Run Time License checks
        // Access MailClient using Reflect if possible.
        // Retrieve the constructor only once...
        if (licenseConstructor == null) {
           // The constructor is cached after the first successful lookup. A failed lookup leaves
           // it null, so the next call retries and throws again.
           try {
                Class sendClientCls = Class.forName(MAIL_CLIENT_CLASS);
                licenseConstructor = sendClientCls
                        .getConstructor(new Class[] {String.class});
            } catch (Exception e) {
                licenseConstructor = null;
                throw new RuntimeException("Exception while loading license SmtpClient Constructor: " + e);
            }
        }
        try {
        	// The lock stops concurrent callers from overwriting the shared slot between the store
        	// and newInstance().
        	synchronized(licenseArgs) {
        		licenseArgs[0] = callerId;
        		return (SmtpClient) licenseConstructor.newInstance(licenseArgs);
        	}
        } catch (InvocationTargetException ite) {
            // Unwraps the reflection wrapper so the message shows the MailClient constructor's own
            // exception.
            throw new RuntimeException("Exception while instanciating SmtpClient: " + ite.getTargetException());
        } catch (Throwable t) {
            throw new RuntimeException("Exception while instanciating SmtpClient: " + t);
        }
    }
}
