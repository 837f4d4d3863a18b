package com.caltarex.proxylet.ac.constraints;

import com.caltarex.proxylet.http.HttpURL;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utility class that wraps the results of an evaluation of a request against
 * a constraint.
 */
public class AccessConstraintResult {
  // The request matches the description
  protected Boolean   match              = null;

  // The request is denied
  protected Boolean   denied             = null;

  // The request is allowed
  protected Boolean   allowed            = null;

  // The request is replaced
  protected Boolean   replaced           = null;

  // An authentification is required
  protected Boolean   authRequired       = null;

  // A first page has to be displayed
  protected boolean   forceFirstpage = false;

  // indicates the reason for denying the request
  protected URL       accessDeniedURL    = null;

  // Authentication wanted
  protected URL       authURL            = null;

  // If forceFirstPage activated, this attribute indicate the
  // first page to display to the user when he logs in.
  protected URL       firstpageURL       = null;

  // Patterns used to replace one URL
  // (originalURLPattern) by another (replaceURLPattern)
  protected URL       replaceURLPattern  = null;
  protected URL       originalURLPattern = null;

  // The AuthConfig entry to use for authentication.
  protected String    authConfigEntry    = null;

  
  /**
   * Default constructor. 
   */
  public AccessConstraintResult() {
  }
  
  /**
   * Flags are Boolean objects so that null can mean the evaluation said nothing about that aspect.
   * Callers must check for null before unboxing. forceFirstpage and the URLs keep their defaults
   * here and are set separately.
   */
  public AccessConstraintResult(Boolean match, Boolean denied, Boolean allowed, Boolean authRequired, Boolean replaced) {
	this.match = match;
	this.denied = denied;
	this.allowed = allowed;
	this.authRequired = authRequired;
	this.replaced = replaced;
  }

  // *******************************************************
  //  Matching
  // *******************************************************
  /**
   * Gets a boolean telling if the request matches the constraint description. 
   * 
   * @return the matched property.
   */
  public Boolean  match() {
    // May be null, for example in a result built when authentication was required before the
    // criterion could be evaluated.
    return match;
  }

  /**
   * Sets the boolean telling if the request matches the constraint description. 
   *
   * @param match the match to set.
   */
  public void setMatch(Boolean match) {
    this.match = match;
  }
  // *******************************************************
  // Replacement
  // *******************************************************    
  /**
   * Gets a boolean telling if the request should be replaced, according to the replace URL.
   *
   * @return the replaced property.
   */
  public Boolean isReplaced() {
    // Null when never set, so unboxing the value directly would throw a NullPointerException.
    return replaced;
  }

  /**
   * Sets the boolean telling if the request should be replaced, according to the replace URL. 
   *
   * @param replaced the replaced to set.
   */
  public void setIsReplaced(Boolean replaced) {
    this.replaced = replaced;
  }

  /**
   * Gets the URL used to replace the request, if the replaced property is true.
   * 
   * @return the URL to use if the request is to be replaced. 
   */
  public URL getReplaceURL() {
    // Only meaningful together with getOriginalURL(). The pair describes one URL pattern replaced
    // by another.
    return replaceURLPattern;
  }

  /**
   * Sets the URL used to replace the request, if the replaced property is true.
   * 
   * @param replaceURLPattern the URL to use if the request is to be replaced.
   */
  public void setReplaceURL(URL replaceURLPattern) {
    this.replaceURLPattern = replaceURLPattern;
  }
  
  /**
   * Gets the pattern of the URL to be replaced
   */
  public URL getOriginalURL() {
    return originalURLPattern;
  }
  
  /**
   * Sets the pattern of the URL to be replaced
   */
  public void setOriginalURL(URL originalURLPattern) {
    this.originalURLPattern = originalURLPattern;
  }
  // *******************************************************
  // Deny
  // *******************************************************
  
  /**
   * Return if request is denied
   * 
   * @return if request should be denied
   */
  public Boolean isAccessDenied() {
    // Each setter changes only its own field. Nothing keeps denied, allowed and replaced
    // consistent with each other, so a caller that sets one should set the others.
    return denied;
  }
  /**
   * Set fact that request should be denied
   * 
   * @param denied
   */
  public void setIsAccessDenied(Boolean denied) {
    this.denied = denied;
  }
  /**
   * Return url where to redirect client
   * 
   * @return url where to redirect client
   */
  public URL getAccessDeniedURL() {
    return this.accessDeniedURL;
  }
  /**
   * Define url where to redirect client
   * 
   * @param accessDeniedURL url where to redirect client
   */
  public void setAccessDeniedURL(URL accessDeniedURL)  {
    this.accessDeniedURL = accessDeniedURL;
  }

  // *******************************************************
  // User status 
  // *******************************************************
  /**
   * Tells if the user has to be redirected to the authentication mechanism
   * 
   * @return if current user need to be authenticated
   */
  public Boolean isAuthRequired() {
    return authRequired;
  }
  /**
   * Define if user needs to be redirected to authentication mechanism
   * 
   * @param authRequired if current user need to be authenticated
   */
  public void setIsAuthRequired(Boolean authRequired) {
    this.authRequired = authRequired;
  }
    
  // *******************************************************
  // User authentication
  // *******************************************************
  /**
   * Return url of authentication page related to failed
   * <code>AccessConstraint</code>
   * 
   * @return url of authentication page
   */
  public URL getAuthenticationURL() {
    return this.authURL;
  }
  /**
   * Define url of authentication page related to failed <code>AccessConstraint</code>
   */
  public void setAuthenticationURL(URL authURL) {
    this.authURL = authURL;
  }
  /**
   * Tells if a first page has to be displayed to the user.
   */
  public boolean getForceFirstpage() {
	  // This flag is primitive, unlike the other flags, so it defaults to false rather than to
	  // unknown.
	  return this.forceFirstpage;
  }
  /**
   * Defines if a first page has to be displayed to the user.
   */
  public void setForceFirstpage(boolean forceFirstpage) {
	  this.forceFirstpage = forceFirstpage;
  }
  /**
   * If forceFirstPage activated, this attribute indicate the
   * first page to display to the user when he logs in.
   */
  public URL getFirstpageURL() {
	  return this.firstpageURL;
  }
  /**
   * Tries to build a HttpURL from the firstpageURL.
   * This method returns null if the firstpageURL is not set or
   * could not be converted. 
   */
  public HttpURL getFirstpageHttpURL() {
      // A missing URL is not an error. It returns null just like a failed conversion, so callers
      // cannot tell the two cases apart.
      if (this.firstpageURL == null) {
          return null;
      }
      try {
          // HttpURL may reject a URL that java.net.URL accepted. That MalformedURLException is
          // swallowed and yields null.
          return new HttpURL(this.firstpageURL);
      } catch (MalformedURLException e) {
          return null;
      }
  }
	  
  /**
   * Set the URL of the criterion's pattern if a first page has to be
   * displayed when the user log in.
   */
  public void setFirstpageURL(URL firstpageURL) {
	  this.firstpageURL = firstpageURL;
  }

  // *******************************************************
  // allow
  // *******************************************************

  /**
   * Returns the allowance status of the request.
   * True if the request is allowed, false if it should not be allowed.
   * 
   * @return the allowance status.
   */
  public Boolean isAccessAllowed() {
    return allowed;
  }
  
  /**
   * Sets the allowance status of the request (true or false). 
   * 
   * @param allowed the allowance status. If true, the request is allowed, if false, the request is not allowed.
   */ 
  public void setIsAccessAllowed(Boolean allowed) {
    this.allowed = allowed;
  }
  /**
   * Gets the *suggested* authentication config entry to use to authenticate the user.
   * Note that this is a suggestion, the proxy is not bound to use this entry afterwards.
   * 
   * @return the authentication config enty to use.
   */
  public String getAuthConfigEntry() {
    return this.authConfigEntry;
  }

  /**
   * Sets the *suggested* authentication config entry to use to authenticate the user.
   * Note that this is a suggestion, the proxy is not bound to use this entry afterwards.
   * 
   * @param authConfigEntry The authentication config enty to use.
   */
  public void setAuthConfigKey(String authConfigEntry) {
    // The setter's name differs from the getter's (getAuthConfigEntry), but both use the same
    // field.
    this.authConfigEntry = authConfigEntry;
  }

  /**
   * Returns a string representation of the result.
   * 
   * @return the description.
   */
  public String toString() {
    // Multi-line dump for logs. Null flags print as "null", which keeps "not evaluated" distinct
    // from false.
    StringBuffer buffer = new StringBuffer(" AccessConstraintResult: ");
    buffer.append("\n\tmatch = " + match);
    buffer.append("\n\tdenied = " + denied);
    buffer.append("\n\tallowed = " + allowed);
    buffer.append("\n\tauthRequired = " + authRequired);
    buffer.append("\n\tforceFirstpage = " + forceFirstpage);
    buffer.append("\n\taccessDeniedURL = " + accessDeniedURL);
    buffer.append("\n\tauthURL = " + authURL);
    buffer.append("\n\tfirstpageURL = " + firstpageURL);
    buffer.append("\n\tauthConfigEntry = " + authConfigEntry);
    return buffer.toString();
  }
}
