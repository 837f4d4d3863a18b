// Stand-in for the proxylet API's parser of URL-encoded parameters (a URL query or a form body).
package com.caltarex.proxylet.http;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLParametersParser {

  private final Map<String, String> values = new HashMap<String, String>();

  /** The first value of each name counts; null parses as no parameter. */
  public URLParametersParser(String encoded) {
    if (encoded == null) {
      return;
    }
    for (String pair : encoded.split("&")) {
      int eq = pair.indexOf('=');
      String name = decode(eq < 0 ? pair : pair.substring(0, eq));
      if (name.length() > 0 && !values.containsKey(name)) {
        values.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
      }
    }
  }

  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public Object getParameterValue(String name) {
    return values.get(name);
  }

  /** True when the body of a request with these headers is a URL-encoded form. */
  public static boolean hasPostParameters(HttpHeaders headers) {
    String type = headers.getHeader("Content-Type");
    return type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded");
  }
}
