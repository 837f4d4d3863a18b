// Stand-in for the proxylet API's body of a request or response.
package com.caltarex.proxylet.http;

public class HttpBody {

  private final HttpRequest request;
  private byte[] content = new byte[0];

  public HttpBody(HttpRequest request) {
    this.request = request;
  }

  /** The request this body belongs to (for a response, the request it answers). */
  public HttpRequest getRequest() {
    return request;
  }

  public byte[] getContent() {
    return content;
  }

  public String getContentAsString() {
    return new String(content);
  }

  public void setContent(byte[] content) {
    this.content = content;
  }

  public void setContent(String content) {
    this.content = content.getBytes();
  }

  public void clearContent() {
    content = new byte[0];
  }
}
