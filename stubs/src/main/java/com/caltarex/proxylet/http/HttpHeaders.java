// Stand-in for the proxylet API's headers of a request or response: names compare without case;
// cookies are those of the Cookie header.
package com.caltarex.proxylet.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HttpHeaders {

  private final List<String[]> headers = new ArrayList<String[]>();

  /** The first value of the header, or null. */
  public String getHeader(String name) {
    for (String[] h : headers) {
      if (h[0].equalsIgnoreCase(name)) {
        return h[1];
      }
    }
    return null;
  }

  public void addHeader(String name, String value) {
    headers.add(new String[] { name, value });
  }

  public void setHeader(String name, String value) {
    removeHeader(name);
    addHeader(name, value);
  }

  public void removeHeader(String name) {
    headers.removeIf(h -> h[0].equalsIgnoreCase(name));
  }

  public void removeHeaders() {
    headers.clear();
  }

  public Enumeration getHeaderNames() {
    Set<String> names = new LinkedHashSet<String>();
    for (String[] h : headers) {
      names.add(h[0]);
    }
    return Collections.enumeration(names);
  }

  /** The names of the cookies. */
  public Enumeration getCookies() {
    List<String> names = new ArrayList<String>();
    String cookies = getHeader("Cookie");
    if (cookies != null) {
      for (String c : cookies.split(";")) {
        if (c.indexOf('=') > 0) {
          names.add(c.substring(0, c.indexOf('=')).trim());
        }
      }
    }
    return Collections.enumeration(names);
  }

  public HttpCookie getCookie(String name) {
    String cookies = getHeader("Cookie");
    if (cookies != null) {
      for (String c : cookies.split(";")) {
        int eq = c.indexOf('=');
        if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
          return new HttpCookie(name, c.substring(eq + 1).trim());
        }
      }
    }
    return null;
  }

  public void addCookie(HttpCookie cookie) {
    String cookies = getHeader("Cookie");
    String c = cookie.getName() + "=" + cookie.getValue();
    setHeader("Cookie", cookies == null ? c : cookies + "; " + c);
  }
}
