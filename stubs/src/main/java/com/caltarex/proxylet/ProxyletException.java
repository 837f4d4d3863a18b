// Stand-in for the proxylet API's error.
package com.caltarex.proxylet;

public class ProxyletException extends Exception {

  public ProxyletException(String message) {
    super(message);
  }
}
