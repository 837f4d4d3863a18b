/*
 * Returns the same constant configuration string for every request, without reading the request.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.http.HttpRequest;

public class AuthConfigurationGetter {

  public static String getAuthConfiguration(HttpRequest request) {
    String configuration = "dummy";
 
    return configuration;
  }


  
}
