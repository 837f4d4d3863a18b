package com.caltarex.proxylet.ac.constraints;

import com.caltarex.proxylet.ac.interfaces.AccessConstraint;
import com.caltarex.proxylet.ac.interfaces.AccessCriterion;
import com.caltarex.proxylet.auth.exceptions.AuthenticationRequiredException;
import com.caltarex.proxylet.http.HttpRequest;

import java.net.URL;

/**
 * An implementation of Constraint that is used in the default processor.
 * <br>
 * In addition to the generic AccessConstraint, this class can hold an action name.
 */
public class AccessConstraintWrapper implements AccessConstraint {

  // constants
  /** The constraint will allow requests */
  protected static final int ALLOW = 1;

  /** The constraint will deny requests */
  protected static final int DENY = 2;

  /** The constraint will replace requests */
  protected static final int REPLACE = 3;

  /** The constraint type is undefined */
  protected static final int UNDEFINED = -1;

  /** the action type, among ALLOW/DENY/REPLACE. */
  protected int         action             = UNDEFINED;

  /** the URL to deny the access. */
  protected URL         denyURL            = null;

  /** the URL to use to authenticate the user */
  protected URL         authURL            = null;

  /** the URL of the first page to display when the user logs in. */
  protected URL         firstpageURL       = null;

  /** the URL to use in place of the original */
  protected URL         replaceURLPattern  = null;

  /** the pattern of the URL to be replaced */
  protected URL         originalURLPattern = null;

  /** the criterion to associate with the action */
  protected AccessCriterion criterion     = null;

  /** name of the constraint */
  protected String      name               = null;

  /** description of the constraint */
  protected String      description        = null;

  /** Authentication configuration */
  protected String      authConfigEntry        = null;

  /** if this constraint forces the first page displayed to each user when they log in */
  protected boolean	forceFirstpage = false;

  /**
   * Instantiates the constraint with the given action, if not null.
   */
  public AccessConstraintWrapper(String action) {
    // A null action leaves the constraint UNDEFINED, and apply() then denies on a match.
    if (action != null) {
      setAction(action);
    }
  }
  
  /** 
   * Empty constructor.
   */
  public AccessConstraintWrapper() {
  }
  
  /**
   * Sets a new action name for the constraint.
   * The recognized actions are ALLOW, DENY and REPLACE.
   * 
   * @param action The new action of the constraint
   */
  public void setAction(String action) {
    // Matching is case-insensitive. The action must not be null. An unrecognised name leaves the
    // current action unchanged rather than resetting it to UNDEFINED.
    if (action.equalsIgnoreCase("ALLOW")) {
      this.action = ALLOW;
    } else if (action.equalsIgnoreCase("DENY")) {
      this.action = DENY;
    } else if (action.equalsIgnoreCase("REPLACE")) {
      this.action = REPLACE;
    }
  }

  /**
   * Add the associated criterion.
   * 
   * @param criterion the criterion to associate with the ACTION.
   */
  public void setCriterion(AccessCriterion criterion) {
    this.criterion = criterion;
  }

  /**
   * Evaluates the action, given the request. It returns a
   * <code>AccessConstraintResult</code> instance.
   */
  public AccessConstraintResult apply(HttpRequest request) {
	// Each call builds a new result instance, so callers may modify it without affecting other
	// requests.
	boolean isMatch;
	try {
	  // The criterion must have been set before this call. A criterion that needs an authenticated
	  // user may throw; that becomes an AuthRequired result carrying this constraint's suggested
	  // auth config entry.
	  isMatch = criterion.match(request);
	}
	catch (AuthenticationRequiredException e) {
		// an exception has been thrown because authentication is required
		// while it could not be extracted from the request.
		// Return an "AuthRequired" instance.
		return new AuthRequired(this.authConfigEntry);
	}
    if (isMatch) {
      if (this.action == ALLOW) {
        AccessConstraintResult result = new AccessGranted();
        // The first page is forced only while the session lacks nx.auth.firstpageDisplayed. This
        // method reads that attribute but never sets it.
        if (forceFirstpage && request.getSession().getAttribute("nx.auth.firstpageDisplayed") == null ) {
        	result.setForceFirstpage(true);
        	result.setFirstpageURL(this.firstpageURL);
        }
        	
        return (result);
      } 
      else if (this.action == REPLACE) {
        // Both URL patterns are handed over unchanged; the request itself is not rewritten here.
        AccessConstraintResult result = new AccessReplaced();
        result.setReplaceURL(this.replaceURLPattern);
        result.setOriginalURL(this.originalURLPattern);
        return (result);
      } else {
        // Any action other than ALLOW or REPLACE, UNDEFINED included, denies a matching request.
        return new AccessDenied();
      }
    } else {
      // A non-matching constraint makes no decision: denied, allowed and authRequired stay null.
      return new ConstraintNotMatched();
    }
  }

  /**
   * Gets the name of the constraint, or null if none was set.
   * 
   * @return the name of the constraint.
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name of the constraint, or null if none.
   * 
   * @param name the name of the constraint.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Gets the description of the constraint, or null if none.
   * 
   * @return the description of the constraint.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the description of the constraint, or null if none.
   * 
   * @param description the description of the constraint.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Gets the URL to use to deny the request if this constraint matches the request
   *
   * @return the URL to use.
   */
  public URL getDenyURL() {
    return this.denyURL;
  }

  /**
   * Sets the URL to use to deny the request if this constraint matches the request
   *
   * @param url the URL to use.
   */
  public void setDenyURL(URL url) {
    this.denyURL = url;
  }

  /**
   * Gets the pattern of the URL to replace the existing URL if this constraint matches the request.
   *
   * @return the URL to use. 
   */
  public URL getReplaceURL() {
    return this.replaceURLPattern;
  }

  /**
   * Sets the pattern of the URL to replace the existing URL if this constraint matches the request.
   *
   * @param url the URL to use.
   */
  public void setReplaceURL(URL url) {
    replaceURLPattern = url;
  }

  /**
   * gets the pattern of the URL to be replaced.
   * 
   * @return the pattern of the URL to be replaced.
   */
  public URL getOriginalURL() {
    return originalURLPattern;
  }

  /**
   * Sets the pattern of the URL to be replaced.
   */
  public void setOriginalURL(URL url) {
    originalURLPattern = url;
  }

  
  /**
   * Gets the pattern of the URL to use to authenticate the user.
   *
   * @return the URL to use for authentication.
   */
  public URL getAuthURL() {
    return this.authURL;
  }

  /**
   * Sets the pattern of the URL to use to authenticate the user.
   *
   * @param url the URL to use.
   */
  public void setAuthURL(URL url) {
    this.authURL = url;
  }
  
  /**
   * Sets the *suggested* authentication config entry to use to authenticate the user.
   * Note that this is a suggestion, the proxy is not bound to use this entry afterwards.
   * 
   * @param authConfigEntry The authentication config enty to use.
   */
  public void setAuthConfigEntry(String authConfigEntry) {
    this.authConfigEntry = authConfigEntry;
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
   * Configure if the current constraint match should force the display
   * of a first page to the user.
   * 
   * @param value "true" if forceFirstpage should be used for this constraint
   */
  public void setForceFirstpage(String value) {
    // Anything other than a case-insensitive "true", null included, turns the option off. Calling
    // this again can therefore clear an earlier true.
    if (value != null && "true".equalsIgnoreCase(value)) {
    	this.forceFirstpage = true;
    }
    else {
        this.forceFirstpage = false;
    }
  }
  /**
   * Return true if this constraint forces the first page displayed to each user when they log in
   * 
   * @return if this constraint forces first page displayed
   */
  public boolean getForceFirstpage() {
    return this.forceFirstpage;
  }

  /**
   * Set the URL of the criterion's pattern if a first page has to be
   * displayed when the user log in.
   */
  public void setFirstpageURL(URL firstpageURL){
	  this.firstpageURL = firstpageURL;
  }
  
  /**
   * Gets the URL of the criterion's pattern if a first page has to be
   * displayed when the user log in.
   */
  public URL getFirstpageURL(){
	  return this.firstpageURL;
  }
  
  /**
   * Returns a string description of the constraint.
   * 
   * @return the description of the constraint.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // The criterion must be set, because its toString() is called here.
    buffer.append("AccessConstraintWrapper: ").append("\n\tName :")
        .append(name).append("\n\tDescription :").append(description).append(
            "\n\tCriterion :").append(criterion.toString());
    return (buffer.toString());
  }

  /**
   * Denies the request.
   */
  protected class AccessDenied extends AccessConstraintResult {
    public AccessDenied() {
      // Arguments are in constructor order: match, denied, allowed, authRequired, replaced.
      super(Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
    }
  }

  /**
   * Replaces the request.
   */
  protected class AccessReplaced extends AccessConstraintResult {
    public AccessReplaced() {
      super(Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
    }
  }
  
  /**
   * Ask for authentication.
   */
  protected class AuthRequired extends AccessConstraintResult {
	public AuthRequired(String authentication) {
	  // match is null because the criterion could not be evaluated, so the result is neither a
	  // match nor a non-match.
	  super(null, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE);
      this.authConfigEntry = authentication;
	}
  }

  /**
   * Allow the request.
   */
  protected class AccessGranted extends AccessConstraintResult {
    public AccessGranted() {
      super(Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
    }
  }

  /**
   * Constraint not matched.
   */
  protected class ConstraintNotMatched extends AccessConstraintResult {
    public ConstraintNotMatched() {
      // Only match and replaced are decided. The other flags stay null because a non-match
      // expresses no decision.
      super(Boolean.FALSE, null, null, null, Boolean.FALSE);
    }
  }
}
