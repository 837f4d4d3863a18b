package com.caltarex.proxylet.auth.utils;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

/**
 * This class describes the status after a user authentication attempt.
 * It indicates if the authentication was successful or not. In the case
 * where the authentication was unsuccessful, it indicates (providing
 * it is known) the error cause, and contains a string message describing
 * more in detail the error
 */

public class AuthenticationStatus {

  public static final boolean AUTH_OK = true;
  public static final boolean AUTH_NOK = false;

  /**
   * Failure codes returned by getCode. AuthenticatorImpl uses LOGIN_EXCEPTION, LOGIN_FAILED and
   * EXCEPTION, and gives a successful status a null code.
   */
  public static final Integer NO_AUTH_TOKEN_FOUND = new Integer(1);
  public static final Integer FAST_DB_ERROR = new Integer(2);
  public static final Integer USER_INFO_NOT_FOUND = new Integer(3);
  public static final Integer LOGIN_EXCEPTION = new Integer(4);
  public static final Integer ACCOUNT_EXPIRED = new Integer(5);
  public static final Integer CREDENTIAL_EXPIRED = new Integer(6);
  public static final Integer LOGIN_FAILED = new Integer(7);
  public static final Integer EXCEPTION = new Integer(8);


  /**
   * The no-argument constructor gives a failed status with code -1 and no message.
   */
  private boolean status = AUTH_NOK;
  private Integer code = new Integer(-1);
  private String message = null;

  private LoginContext loginContext = null;
  
  public AuthenticationStatus() {}

  /**
   * @param status the status for the authentication, can be AUTH_OK or AUTH_NOK
   * @param code the error/warning code for the authentication attempt. Can
            be null if no particular code is associated with the authentication status
   * @param message the message describing the status
   */
  public AuthenticationStatus(boolean status, Integer code, String message) {
    // The code may be null, so callers must not unbox getCode without a check.
    this.status = status;
    this.code = code;
    this.message = message;
  }

  /**
   * Gives the status for the authentication attempt, can be AUTH_OK or AUTH_NOK
   */
  public boolean isOK() {return status;}

  /**
   * Gives the error/warning code indicating how the
   * authentication happened or failed. Returns null if no particular code
   * is associated with the authentication status.
   */
  public Integer getCode() {return code;}

  /**
   * Sets the error xml message. This message can be displayed in a webpage.
   */
  public void setMessage(String message) {this.message=message;}

  /**
   * Gets the error xml message. This might not be always filled,
   * as there is already an error code associated with the authentication
   * status.
   */
  public String getMessage() {return message;}

  /**
   * Sets the LoginContext resulting from the authentication process
   */
  public void setLoginContext(LoginContext loginContext) {
    this.loginContext = loginContext;
  }

  /**
   * Gets the Subject resulting from the authentication process
   */
  public Subject getSubject() {
    // There is only a subject after setLoginContext has been given a non-null context.
    // AuthenticatorImpl does this only on success.
    if (loginContext != null) {
      return loginContext.getSubject();
    }
    return null;
  }

  /**
   * Gets the LoginContext resulting from the authentication process
   */
  public LoginContext getLoginContext() {
    return loginContext;
  }

  /**
   * This method is for debugging purpose only.
   */
    public String toString() {
      // The subject line prints null when no login context has been set.
      StringBuffer buffer = new StringBuffer("AuthenticationStatus:");
      buffer.append("\n\tStatus: ").append(status).
	append("\n\tCode: ").append(code).
	append("\n\tMessage: ").append(message).
	append("\n\tSubject: ").append(getSubject());
      
      return buffer.toString();
    }


  
}
