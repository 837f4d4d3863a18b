/*
 * Callback that carries the current HTTP request and proxylet config from a callback handler to
 * its caller; both getters return null until the matching setter has run.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.http.HttpRequest;

import javax.security.auth.callback.Callback;

public class NxRequestCallback implements Callback {

  private HttpRequest request = null;
 
  private ProxyletConfig pxConfig = null;
  
  public void setRequest(HttpRequest aRequest) {
      this.request = aRequest;
  }

  public HttpRequest getRequest(){
      return this.request;
  }
  
  public void setConfig(ProxyletConfig config) {
  	this.pxConfig = config;
  }
  
  public ProxyletConfig getConfig()
  {
  	return this.pxConfig;
  }
    
}
