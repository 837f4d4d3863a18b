package com.caltarex.proxylet.auth.utils;

import javax.security.auth.Subject;

/**
*
* This class represents the status of an authentication process.<br>
* It is a simple bean that holds the status of the operation and a description if necessary.
*
*/
public class IdentityStatus {
    /**
     * Values for the status flag that the constructor takes and isOK returns.
     */
    public final static boolean AUTH_OK = true;
    public final static boolean AUTH_NOK = false;

    /**
     * Error codes for the code field. The default constructor leaves code at -1, which is none of
     * these.
     */
    public final static Integer NO_AUTH_TOKEN_FOUND = new Integer(1);
    public final static Integer FAST_DB_ERROR = new Integer(2);
    public final static Integer USER_INFO_NOT_FOUND = new Integer(3);
    public final static Integer LOGIN_EXCEPTION = new Integer(4);
    public final static Integer ACCOUNT_EXPIRED = new Integer(5);
    public final static Integer CREDENTIAL_EXPIRED = new Integer(6);
    public final static Integer LOGIN_FAILED = new Integer(7);
    public final static Integer EXCEPTION = new Integer(8);

    /**
	 * the authentication status
	 */
    private boolean status = false;

    /**
	 * The error code
	 */
    private Integer code = new Integer(-1);

    /**
	 * The error message
	 */
    private String message = null;

    /**
	 * Subject associated to this user
	 */
    private Subject subject = null;

    /**
     * Leaves status false, code -1, and message and subject null, so a bare instance reports a
     * failed authentication.
     */
    public IdentityStatus() {
    }

    /**
     * This is the constructor for an <code>AuthenticationStatus</code>.
     * 
     * @param status
     *            if it is an authentication success ({@link #AUTH_OK})? or not ({@link #AUTH_NOK})?
     * @param code
     *            authentication error code like fatSdb error code...
     * @param message
     *            the associated error message.
     */
    public IdentityStatus(boolean status, Integer code, String message) {
        this.status = status;
        // The code is stored as given and may be null; toString then prints "null" for it.
        this.code = code;
        this.message = message;
    }

    /**
     * Returns if it is an authentication success ({@link #AUTH_OK})? or not ({@link #AUTH_NOK})?
     * 
     * @return if it is an authentication success ({@link #AUTH_OK})? or not ({@link #AUTH_NOK})?
     */
    public boolean isOK() {
        return status;
    }

    /**
     * Returns associated error code.
     * 
     * @return associated error code
     */
    public Integer getCode() {
        return code;
    }

    /**
     * Returns associated error message.
     * 
     * @return associated error message
     */
    public String getMessage() {
        return message;
    }

    /**
	 * Returns a textual representation of this AuthenticationStatus.
	 * 
	 * @return a textual representation of this AuthenticationStatus.
	 */
    @Override
    public String toString() {
        StringBuffer res = new StringBuffer("AuthenticationStatus: status is : ");
        res.append(status).append(" code is : ").append(code).append(" message is : ").append(message);
        return res.toString();
    }

    /**
     * Sets the associated subject to this new one.
     * 
     * @param s
     *            the new Subject
     */
    public void setSubject(Subject s) {
        // The subject is kept apart from the status fields; no constructor sets it.
        subject = s;
    }

    /**
     * Returns the associated subject.
     * 
     * @return the associated subject
     */
    public Subject getSubject() {
        return subject;
    }
}
