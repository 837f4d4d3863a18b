// Stand-in for the proxylet API's URL of a request.
package com.caltarex.proxylet.http;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpURL {

  private final URL url;

  public HttpURL(String url) throws MalformedURLException {
    this.url = new URL(url);
  }

  public HttpURL(URL url) throws MalformedURLException {
    this(url.toString());
  }

  public String getProtocol() {
    return url.getProtocol();
  }

  public String getHost() {
    return url.getHost();
  }

  /** -1 when the URL names no port. */
  public int getPort() {
    return url.getPort();
  }

  public int getDefaultPort() {
    return url.getDefaultPort();
  }

  public String getPath() {
    return url.getPath();
  }

  /** null when there is none. */
  public String getQuery() {
    return url.getQuery();
  }

  public String toString() {
    return url.toString();
  }
}
