// Stand-in for the proxylet API's request, as a proxylet engine hands it in: request line,
// headers, body, the client's session and address, the response it will get, and attributes
// the proxylets share for this request.
package com.caltarex.proxylet.http;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

  private final HttpRequestProlog prolog;
  private final HttpHeaders headers = new HttpHeaders();
  private final HttpBody body = new HttpBody(this);
  private final HttpResponse response = new HttpResponse(this);
  private final HttpSession session;
  private final String remoteAddr;
  private final Map<String, Object> attributes = new HashMap<String, Object>();

  public HttpRequest(String method, String url, HttpSession session, String remoteAddr)
      throws MalformedURLException {
    this.prolog = new HttpRequestProlog(this, method, new HttpURL(url));
    this.session = session;
    this.remoteAddr = remoteAddr;
  }

  public HttpRequestProlog getProlog() {
    return prolog;
  }

  public HttpHeaders getHeaders() {
    return headers;
  }

  public HttpBody getBody() {
    return body;
  }

  public HttpResponse getResponse() {
    return response;
  }

  public HttpSession getSession() {
    return session;
  }

  public String getRemoteAddr() {
    return remoteAddr;
  }

  /** The client's host name, or its address when it has none. */
  public String getRemoteHost() {
    try {
      return java.net.InetAddress.getByName(remoteAddr).getHostName();
    } catch (java.io.IOException e) {
      return remoteAddr;
    }
  }

  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  public void setAttribute(String name, Object value) {
    attributes.put(name, value);
  }

  public void setContentLength() {
    headers.setHeader("Content-Length", String.valueOf(body.getContent().length));
  }
}
