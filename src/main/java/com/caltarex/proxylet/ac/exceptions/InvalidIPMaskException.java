/*
 * Checked exception that carries only a message string.
 */
package com.caltarex.proxylet.ac.exceptions;

public class InvalidIPMaskException extends Exception {

  public InvalidIPMaskException(String msg) {
    super(msg);
  }

}
