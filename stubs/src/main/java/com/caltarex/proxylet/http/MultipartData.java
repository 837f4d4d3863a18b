// Stand-in for the proxylet API's reader of a multipart/form-data request body.
package com.caltarex.proxylet.http;

import java.util.HashMap;
import java.util.Map;

public class MultipartData {

  private final Map<String, Part> parts = new HashMap<String, Part>();

  /** One part of the body: its data. */
  public static class Part {
    private final String data;

    Part(String data) {
      this.data = data;
    }

    public String getDataAsString() {
      return data;
    }
  }

  public static boolean isMultipartData(HttpHeaders headers) {
    String type = headers.getHeader("Content-Type");
    return type != null && type.toLowerCase().startsWith("multipart/form-data");
  }

  /** Reads the parts named by their Content-Disposition. */
  public MultipartData(HttpRequest request) {
    String type = request.getHeaders().getHeader("Content-Type");
    int b = type.indexOf("boundary=");
    String boundary = "--" + type.substring(b + "boundary=".length()).replace("\"", "").trim();
    for (String part : request.getBody().getContentAsString().split(java.util.regex.Pattern.quote(boundary))) {
      int end = part.indexOf("\r\n\r\n");
      int name = part.indexOf("name=\"");
      if (end < 0 || name < 0 || name > end) {
        continue;
      }
      String data = part.substring(end + 4);
      parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
          new Part(data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data));
    }
  }

  /** null when there is no such part. */
  public Part getPart(String name) {
    return parts.get(name);
  }
}
