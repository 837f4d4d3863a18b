// Stand-in for the proxylet API's session of a client: its attributes and its remote id (the
// client's CLID).
package com.caltarex.proxylet.http;

import java.util.Enumeration;
import java.util.Hashtable;

public class HttpSession {

  private final Hashtable<Object, Object> attributes = new Hashtable<Object, Object>();
  private String remoteId;

  public HttpSession(String remoteId) {
    this.remoteId = remoteId;
  }

  public Object getAttribute(Object name) {
    return attributes.get(name);
  }

  public void setAttribute(Object name, Object value) {
    attributes.put(name, value);
  }

  public Enumeration getAttributeNames() {
    return attributes.keys();
  }

  /** The client's CLID, or null. */
  public String getRemoteId() {
    return remoteId;
  }

  public void setRemoteId(String remoteId) {
    this.remoteId = remoteId;
  }
}
