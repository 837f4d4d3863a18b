/*
 * Authenticates an incoming request by login and password, taking the credentials from one of four
 * places chosen by the "auth_method" option: a digest Proxy-Authorization header, a digest
 * Authorization header, a Basic Authorization header, or form parameters for any other value.
 * initialize reads that option and loads the authenticator class named in the options; login then
 * dispatches to the matching extractor, which stores the found name in the login field and asks
 * the authenticator to check it. On failure the method name is put in the request attribute
 * "nx.auth.Method" and the shared FailedLoginException is thrown. addFreshPrincipals and
 * getUserIdFromCache both key on that login field, so they only give useful results after a login
 * call has set it. commit and abort delegate to the parent and then try to close the
 * authenticator.
 */
package com.caltarex.proxylet.auth.modules;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.acauth.utils.Cache;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;
import com.caltarex.proxylet.auth.interfaces.LoginPasswordAuthenticator;
import com.caltarex.proxylet.auth.interfaces.ReleaseRessources;
import com.caltarex.proxylet.auth.utils.Base64Helper;
import com.caltarex.proxylet.auth.utils.IdentityPrincipals;
import com.caltarex.proxylet.auth.utils.LoginPrincipal;
import com.caltarex.proxylet.auth.utils.RolePrincipalImpl;
import com.caltarex.proxylet.auth.utils.RolePrincipals;
import com.caltarex.proxylet.auth.utils.SecurityTools;
import com.caltarex.proxylet.auth.utils.UserIdPrincipal;
import com.caltarex.proxylet.http.MultipartData;
import com.caltarex.proxylet.http.URLParametersParser;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * Implementation of an authentication module for login/password (User-Name basic authentication for acces
 * control i.e. userName+password authentication) See javax.security.auth.spi.LoginModule
 * JAAS interface for specification. In a web tier context, the LoginPasswordLoginModule uses a
 * {@link LoginPasswordAuthenticator} to get the 'userId', the roles for the authenticated user (the 'login').
 * The 'callbackHandler' and 'sharedState' parameters are not used by the module.
 * 
 * 
 */
public class LoginPasswordModule extends NxLoginModule {
	
	/**
	 * Parameter names looked up by formLogin in multipart parts, in the request's query
	 * parameters, or in a url-encoded POST body.
	 */
	protected static final String LOGIN_PARAMETER = "j_username";
	protected static final String PASSWORD_PARAMETER = "j_password";
  
	/**
	 * Overwritten by every login attempt as soon as a name is extracted, even if the check then
	 * fails, and stays null when no name is found.
	 */
	protected String login = null;
	protected LoginPasswordAuthenticator authenticator = null;
	/**
	 * Null or any value other than "proxy_auth", "digest_auth" or "basic_auth" selects form login.
	 */
	protected String authMethod = null;
  // Created once and reused for every failed login
  private static final FailedLoginException failedLoginException = new FailedLoginException("Invalid Login/Password");

  /**
   * @see javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject,
   *      javax.security.auth.callback.CallbackHandler, java.util.Map,
   *      java.util.Map)
   */
  public void initialize(Subject subject, CallbackHandler callbackHandler,
      Map sharedState, Map options) {
    // initAuthenticator reads the inherited options field, not this parameter, so the parent
    // initialization comes first.
    super.initialize(subject, callbackHandler, sharedState, options);
    authMethod = (String)options.get("auth_method");
    initAuthenticator();
  }

  /**
   * Any failure here is only logged. authenticator is then null, so every later login() throws
   * a LoginException.
   */
  private void initAuthenticator() {
    String authenticatorClassName = getAuthenticatorClassName(options);
    try {
    	// The named class needs a public no-argument constructor; it then receives the whole
    	// options map through init.
    	authenticator = (LoginPasswordAuthenticator) Class.forName(authenticatorClassName).newInstance();
    	authenticator.init(options);
    } catch (ClassNotFoundException cnf) {
      error("Cannot found class implementing the LoginPasswordAuthenticator interface: " + authenticatorClassName, cnf);
    } catch (Exception e) {
      error("An exception occured while trying to instanciate LoginPasswordAuthenticator: " 
          + authenticatorClassName, e);
      // Drops an instance whose init threw, so login reports the failure instead of using a
      // half-initialized authenticator.
      authenticator = null;
    }
  }
  
 
  /**
   * Performs the User-Name with Password authentication of the incoming Http
   * request according to the configured authentication method (with the
   * LoginPasswordAuthenticator).
   * 
   * @see javax.security.auth.spi.LoginModule#login()
   */
  public boolean login() throws LoginException {
    if (req == null)
      throw new LoginException(
          "Cannot retrieve incoming request to perform authentication");
    if (authenticator == null)
      throw new LoginException(
          "No loginPassword authenticator found. Instanciation probably failed.");

    // Each catch only rethrows the LoginException unchanged, so an exception skips the
    // "nx.auth.Method" attribute, which is set only on a plain false result.
    if ("proxy_auth".equals(authMethod)) {
      try {
        succeeded = proxyLogin();
        if (!succeeded)
        	req.setAttribute("nx.auth.Method", "proxy_auth");
      } catch (LoginException e) {
        throw e;
      }
    } else if ("digest_auth".equals(authMethod)) {
      try {
        succeeded = digestLogin();
        if (!succeeded)
        	req.setAttribute("nx.auth.Method", "digest_auth");
      } catch (LoginException e) {
        throw e;
      }
    } else if ("basic_auth".equals(authMethod)) {
    	try {
    		succeeded = basicLogin();
    		if (!succeeded)
    			req.setAttribute("nx.auth.Method", "basic_auth");
    	} catch(LoginException e) {
    		throw e;
    	}
    	
    } else {
    	try {
    		succeeded = formLogin();
    		if (!succeeded)
    			req.setAttribute("nx.auth.Method", "form_auth");
    	} catch (LoginException e) {
    		throw e;
    	}
    }
    
    
  
    // The same exception instance is thrown for every failure, so its stack trace and message
    // never differ between calls.
    if (succeeded)
    	return true;
    else
    	throw failedLoginException;
  }

  private boolean formLogin() throws LoginException {
	  String password = null;
	  
	  // Multipart bodies are read part by part; otherwise query parameters are tried first.
	  if (MultipartData.isMultipartData(req.getHeaders())) {
		  MultipartData mpd = new MultipartData(req);
		  login = mpd.getPart(LOGIN_PARAMETER).getDataAsString();
		  password = mpd.getPart(PASSWORD_PARAMETER).getDataAsString();
	  } else {
		  login = req.getProlog().getParameter(LOGIN_PARAMETER);
		  password = req.getProlog().getParameter(PASSWORD_PARAMETER);
		  // The POST body is parsed only when neither name is in the query, so a query holding
		  // just j_password never reads the body.
		  if (login == null && password == null && URLParametersParser.hasPostParameters(req.getHeaders())) {
			  try {
				  URLParametersParser u = new URLParametersParser(req.getBody().getContentAsString());
				  login = (String) u.getParameterValue(LOGIN_PARAMETER);
				  password = (String) u.getParameterValue(PASSWORD_PARAMETER);
			  } catch (Exception e) {
				  // A body that cannot be parsed is only logged; login stays null and the method
				  // returns false below.
				  debug("An exception occured when trying to retrieve post parameters: " + e);
			  }
		  }
	  }
	  
	  if (Logger.isEnabled(3))
		  debug("Performing form authentication for user: " + login);
	  
	  // Only the login is required; a missing password is passed to the authenticator as null.
	  if (login == null) {
		  if (Logger.isEnabled(3))
			  debug("No login found in the form. Form authentication failed");
		  return false;
	  }
	  
	  succeeded = authenticator.authenticate(login, password);
	  
	  if (Logger.isEnabled(3)) {
		  if (succeeded)
			  debug("Form authentication succeeded");
		  else 
			  debug("Form authentication failed");
	  }
	  
	  return succeeded;
  }
  
  private boolean basicLogin() throws LoginException {
	  String basicCredentials = null;
	  String decodedBasic = null;
	  if (Logger.isEnabled(3))
		  debug("Performing basic authentication for authorization: " + basicCredentials);
	  
	  basicCredentials = req.getHeaders().getHeader("Authorization");
	  
	  if (basicCredentials == null) {
		  if (Logger.isEnabled(3))
			  debug("No authorization header found. Basic authentication failed");
		  return false;
	  }
	  
	  // The prefix match is case-sensitive, so a header starting "basic " is rejected.
	  if (!basicCredentials.startsWith("Basic ")) {
		  if (Logger.isEnabled(3))
			  debug("Authorization has not basic authorization format. Basic authentication failed");
		  return false;
	  }
	  
	  // Only the text after "Basic " is decoded; the decoded form is expected to be
	  // "name:password".
	  decodedBasic = Base64Helper.decode(basicCredentials.substring("Basic ".length()).trim());
	  login = parseLogin(decodedBasic);
	  String password = parsePassword(decodedBasic);
	  
	  if (login == null) {
		  if (Logger.isEnabled(3))
			  debug("Cannot retrieve username from authorization header. Basic authentication failed");
		  return false;
	  }
	  
	  succeeded = authenticator.authenticate(login, password);
	  
	  if (Logger.isEnabled(3)) {
		  if (succeeded)
			  debug("Basic authentication succeeded");
		  else
			  debug("Basic authentication failed");
	  }
	  
	  return succeeded;
  }
  
  /**
   * Splits at the first colon, so "bob:s:e" gives login "bob"; ":pw" (empty name) and "bob" (no
   * colon) both give null.
   */
  private String parseLogin(String decodedCredentials) {
	  int indexColon = decodedCredentials.indexOf(':');
	  if (indexColon <= 0)
		  return null;
	  return decodedCredentials.substring(0, indexColon).trim();
  }
  
  /**
   * Takes everything after the first colon, so "bob:s:e" gives password "s:e" and "bob:" gives "";
   * trimming removes leading and trailing spaces of the password.
   */
  private String parsePassword(String decodedCredentials) {
	  int indexColon = decodedCredentials.indexOf(':');
	  if (indexColon <= 0)
		  return null;
	  return decodedCredentials.substring(indexColon + 1).trim();
  }
 
  /**
   * Same steps as digestLogin but reads the Proxy-Authorization header; SecurityTools extracts the
   * username and checks the digest against the request and the authenticator.
   */
  private boolean proxyLogin() throws LoginException {
	  String authorization = null;
	  if (Logger.isEnabled(3))
		  debug("Performing proxy authentication for authorization: " + authorization);
	   
	  authorization = req.getHeaders().getHeader("Proxy-Authorization");
	  if (authorization == null) {
		  if (Logger.isEnabled(3))
			  debug("No proxy authorization header found. Proxy authentication failed");
		  return false;
	  }
  
	  if (!authorization.startsWith("Digest ")) {
		  if (Logger.isEnabled(3))
			  debug("Authorization has not digest authorization format. Proxy authentication failed");
		  return false;
	  }
  
	  login = SecurityTools.getUsername(authorization);
	  if (login == null) {
		  if (Logger.isEnabled(3))
			  debug("Cannot retrieve username from the digest header. Proxy authentication failed");
		  return false;
	  }
  
	  succeeded = SecurityTools.authenticate(authorization, req, authenticator);
	  if (Logger.isEnabled(3)) {
		  if (succeeded)
			  debug("Proxy authentication succeeded");
		  else
			  debug("Proxy authentication failed");
	  }
  
	  return succeeded;
  }

  /**
   * Reads the Authorization header and accepts only the "Digest " scheme, case-sensitively; the
   * username is extracted first only to reject headers without one.
   */
  private boolean digestLogin() throws LoginException {
	  String authorization = null;
	  if (Logger.isEnabled(3))
		  debug("Performing digest authentication for authorization: " + authorization);
  
	  authorization = req.getHeaders().getHeader("Authorization");
	  if (authorization == null) {
		  if (Logger.isEnabled(3))
			  debug("No authorization header found. Digest authentication failed");
		  return false;
	  }
  
	  if (!authorization.startsWith("Digest ")) {
		  if (Logger.isEnabled(3))
			  debug("Authorization has not digest authorization format. Digest authentication failed");
		  return false;
	  }
  
	  login = SecurityTools.getUsername(authorization);
	  if (login == null) {
		  if (Logger.isEnabled(3))
			  debug("Cannot retrieve username from the digest header. Digest authentication failed");
		  return false;
	  }
  
	  succeeded = SecurityTools.authenticate(authorization, req, authenticator);
	  if (Logger.isEnabled(3)) {
		  if (succeeded)
			  debug("Digest authentication succeeded");
		  else
			  debug("Digest authentication failed");
	  }
  
	  return succeeded;
  }
  
  /**
   * Uses the LoginPasswordAuthenticator to get the roles for the login.
   * Add them to the current subject along
   * with an IdentityPrincipals having the userId and the login.
   * 
   * @see com.caltarex.proxylet.auth.modules.NxLoginModule#addFreshPrincipals()
   */
  protected void addFreshPrincipals() {
	// Reuses the first IdentityPrincipals and RolePrincipals already in the subject, such as ones
	// added by another module, so identities and roles are merged instead of duplicated.
	IdentityPrincipals identityPrincipals = null;
	RolePrincipals rolePrincipals = null;
	String userId = null;
  
    Set identitiesSet = subject.getPrincipals(AuthConstants.IDENTITY_PRINCIPALS);
    if (identitiesSet != null && identitiesSet.size() != 0)
    	identityPrincipals = (IdentityPrincipals)identitiesSet.iterator().next();
    else
    	identityPrincipals = new IdentityPrincipals();
    
    Set rolesSet = subject.getPrincipals(AuthConstants.ROLE_PRINCIPALS);
    if (rolesSet != null && rolesSet.size() != 0)
    	rolePrincipals = (RolePrincipals)rolesSet.iterator().next();
    else 
    	rolePrincipals = new RolePrincipals();

    // Both lookups use the login stored by login(); a null role set or user id is skipped, while a
    // LoginPrincipal is always added.
    Set roleNames = authenticator.getRoleNames(login);
    
    userId = authenticator.getUserId(login);

    if (userId != null)
      identityPrincipals.addIdentity(new UserIdPrincipal(userId));
    
    identityPrincipals.addIdentity(new LoginPrincipal(login));
   
    if (roleNames != null)
 	   for (Iterator it = roleNames.iterator(); it.hasNext();) {
 		   String roleName = (String) it.next();
 		   rolePrincipals.addRole(new RolePrincipalImpl(roleName));  
 	   }
    
    // Adding an instance that is already in the subject's principal set leaves the set unchanged,
    // so the reuse above is harmless.
    subject.getPrincipals().add(identityPrincipals);
    subject.getPrincipals().add(rolePrincipals);
    
}

  /*
   * @return the UserId found in cache for the userName/password; If can't be found, returns
   *         null.
   * @see com.caltarex.proxylet.auth.modules.NxLoginModule#getUserIdFromCache()
   */
  protected String getUserIdFromCache() {
    String result = null;
    Cache cache = null;
    if (!useCache) return null;
    
    try {
	  // The cache comes from a shared pool and is released in finally only when it was acquired.
	  cache = (Cache)cachePool.acquire();
	  if (Logger.isEnabled(3))
	        debug("Trying to retrieve userid from fastDB: LOGIN" + login);
	  // Entries are keyed by "LOGIN" followed by the login; the stored bytes are decoded with the
	  // platform default charset.
	  byte[] bytesResult = cache.get("LOGIN" + login);
	  if (bytesResult != null)
		  result = new String(bytesResult);
    } catch (Exception e) {
	  // Cache failures are only logged and give null, the same result as a missing entry.
	  if (Logger.isEnabled(0))
	        error("Exception occured while trying to retrieve user id from cache: " + e);
    } finally {
	  if (cache != null)
		  cachePool.release(cache);
    }
    
    if (Logger.isEnabled(3))
        debug("Retrieved userid: " + result + " for login: "+ login);
    
    return result;  
  }
  
  /**
   * @see javax.security.auth.spi.LoginModule#abort()
   */
  public boolean abort() throws LoginException {
    // clean runs whether or not the parent abort throws.
    try {
      return super.abort();
    } finally {
      clean();
    }
  }

  /**
   * @see javax.security.auth.spi.LoginModule#commit()
   */
  public boolean commit() throws LoginException {
    // The authenticator is closed after every commit, successful or not.
    try {
      return super.commit();
    } finally {
      clean();
    }
  }

  /**
   * Catching Throwable covers an authenticator that does not implement ReleaseRessources, a null
   * authenticator and any failure inside close; all of them produce the same debug message.
   */
  private void clean() {
    try {
      ((ReleaseRessources) authenticator).close();
    } catch (Throwable t) {
      if (Logger.isEnabled(3))
        debug("ReleaseRessources interface not implemented by the authenticator");
    }
  }

  /**
   * Level 3 matches the Logger.isEnabled(3) checks guarding the debug calls above.
   */
  protected void debug(String msg) {
    Logger.log(this, 3, "Auth - LoginPasswordModule::" + msg);
  }

  /**
   * Level 0 is used for errors, matching the Logger.isEnabled(0) check in getUserIdFromCache.
   */
  protected void error(String msg, Exception e) {
    Logger.log(this, 0, "Auth - LoginPasswordModule::" + msg, e);
  }

  protected void error(String msg) {
    Logger.log(this, 0, "Auth - LoginPasswordModule::" + msg);
  }
  
}
