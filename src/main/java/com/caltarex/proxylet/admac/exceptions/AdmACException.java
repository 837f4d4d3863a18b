package com.caltarex.proxylet.admac.exceptions;

/**
 * An access control configuration the admin pages could not read or change, with the reason.
 */
public class AdmACException extends Exception {

  public AdmACException(String message) {
    super(message);
  }
}
