package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.http.HttpCookie;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpURL;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * This class keeps the characteristics of an HttpRequest and
 * others data associated to an original request.
 */
public class OriginalRequest {

  protected HttpURL url = null;

  protected Map headers = null;

  protected Map cookies = null;
  
  protected byte[] bodyContent = null;
  
  protected String method = null;

  /**
   * Default Constructor
   */
  public OriginalRequest() {
      //Nothing To Do
  }
  
  /**
   * Constructor from HttpRequest.
   * 
   * @param request
   * @throws MalformedURLException 
   */
  public OriginalRequest(HttpRequest request) throws MalformedURLException {
    super();
    
    this.url = new HttpURL(request.getProlog().getURL().toString());

    setHeaders(request.getHeaders());

    //Gets request body content
    this.bodyContent = request.getBody().getContent();
    
    //Get method
    this.method = request.getProlog().getMethod();

  }

  /**
   * Get URL
   * 
   * @return
   */
  public HttpURL getURL() {
    return url;
  }

  /**
   * Set URL
   * 
   * @param u
   */
  public void setURL(HttpURL u) {
    url = u;
  }

  /**
   * Get headers
   * 
   * @return
   */
  public Map getHeaders() {
    return headers;
  }

  /**
   * Set headers
   * 
   * @param httpHeaders
   */
  public void setHeaders(HttpHeaders httpHeaders) {
	    this.headers = new HashMap();
	    Enumeration en = httpHeaders.getHeaderNames();
	    while (en.hasMoreElements()) {
	      final String name = (String) en.nextElement();
	      final String value = httpHeaders.getHeader(name);
	      this.headers.put(name, value);
	    }  
  }

  /**
   * Get Cookies
   * 
   * @return
   */
  public Map getCookies() {
    return cookies;
  }

  /**
   * Set Cookies
   * 
   * @param httpheaders
   */
  public void setCookies(HttpHeaders httpheaders) {
	    
	this.cookies = new HashMap();
	Enumeration en = httpheaders.getCookies();
    while (en.hasMoreElements()) {
      final String name = (String) en.nextElement();
      final HttpCookie cookie = httpheaders.getCookie(name);
      this.cookies.put(name, cookie);
    }  
	    
  }

  /**
   * Get Body Content
   * 
   * @return
   */
  public byte[] getBodyContent() {
    return this.bodyContent;
  }
  
  /**
   * Set body content
   * 
   * @param content
   */
  public void setBodyContent(byte[] content) {
    this.bodyContent = content;
  }
  
  /**
   * Set request method
   * @param method
   */
  public void setMethod(String method) {
	  this.method = method;
  }

  /**
   * @return request method
   */
  public String getMethod() {
	  return this.method;
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("OriginalRequest:");
    sb.append("\n\tURL:").append(url);
    return sb.toString();
  }

}
