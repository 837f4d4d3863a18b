// Stand-in for the dbase store's error of its table API, with its status (-7: no such key,
// -14: the key already exists).
package com.caltarex.dbase.api;

public class DbaseException extends Exception {

  private final int status;

  public DbaseException(int status, String message) {
    super(message);
    this.status = status;
  }

  public int getStatus() {
    return status;
  }
}
