// Stand-in for the admin server reporter's error.
package com.caltarex.mgmt.reporter;

public class ReporterException extends Exception {

  public ReporterException(String message) {
    super(message);
  }
}
