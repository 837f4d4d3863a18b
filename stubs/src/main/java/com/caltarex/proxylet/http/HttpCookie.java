// Stand-in for the proxylet API's cookie.
package com.caltarex.proxylet.http;

public class HttpCookie {

  private final String name;
  private final String value;

  public HttpCookie(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
