// Stand-in for the proxylet API's status line of a response.
package com.caltarex.proxylet.http;

public class HttpResponseProlog {

  private int status = 200;

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
