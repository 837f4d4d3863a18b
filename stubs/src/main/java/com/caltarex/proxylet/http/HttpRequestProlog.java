// Stand-in for the proxylet API's request line: method and URL, and the URL's parameters.
package com.caltarex.proxylet.http;

public class HttpRequestProlog {

  private final HttpRequest request;
  private String method;
  private HttpURL url;

  public HttpRequestProlog(HttpRequest request, String method, HttpURL url) {
    this.request = request;
    this.method = method;
    this.url = url;
  }

  public HttpRequest getRequest() {
    return request;
  }

  public HttpSession getSession() {
    return request.getSession();
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public HttpURL getURL() {
    return url;
  }

  public void setURL(HttpURL url) {
    this.url = url;
  }

  /** A parameter of the URL's query, or null. */
  public String getParameter(String name) {
    return (String) new URLParametersParser(url.getQuery()).getParameterValue(name);
  }
}
