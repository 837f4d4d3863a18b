package com.caltarex.proxylet.admauth.exceptions;

/**
 * An authentication configuration the admin pages could not read or change, with the reason.
 */
public class AdmAuthException extends Exception {

  public AdmAuthException(String message) {
    super(message);
  }
}
