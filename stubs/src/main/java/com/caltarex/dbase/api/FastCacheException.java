// Stand-in for the dbase store's error, with its status code (-7: no such key, -14: the key
// already exists).
package com.caltarex.dbase.api;

public class FastCacheException extends Exception {

  private final int code;

  public FastCacheException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
