// Stand-in for the proxylet API's response to a request.
package com.caltarex.proxylet.http;

public class HttpResponse {

  private final HttpResponseProlog prolog = new HttpResponseProlog();
  private final HttpHeaders headers = new HttpHeaders();
  private final HttpBody body;

  public HttpResponse(HttpRequest request) {
    body = new HttpBody(request);
  }

  public HttpResponseProlog getProlog() {
    return prolog;
  }

  public HttpHeaders getHeaders() {
    return headers;
  }

  public HttpBody getBody() {
    return body;
  }

  public void setContentLength() {
    headers.setHeader("Content-Length", String.valueOf(body.getContent().length));
  }
}
