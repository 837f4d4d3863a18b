package com.caltarex.proxylet.auth.utils;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.acauth.utils.Cache;
import com.caltarex.proxylet.acauth.utils.CachePoolGetter;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;
import com.caltarex.proxylet.auth.interfaces.IdentityPrincipal;
import com.caltarex.proxylet.auth.interfaces.NxCallbackHandler;
import com.caltarex.proxylet.auth.interfaces.RecyclableAuthenticator;
import com.caltarex.proxylet.auth.interfaces.RolePrincipal;
import com.caltarex.proxylet.auth.xml.JaasXMLConfig;
import com.caltarex.proxylet.http.HttpRequest;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class AuthenticatorImpl implements RecyclableAuthenticator {
  

  /**
   * Live instance count: raised in each constructor and lowered only in finalize, so it drops only
   * after garbage collection. The limits below are static and shared by every instance.
   */
  private static int INSTANCE_NUMBER = 0;
  private static int MAX_INSTANCE_NUMBER = 20;
  private static int MAX_IDLE_TIME = 2000;// in millisec 

  private long lastActivationTime;

  private static final Class CACHE_PRINCIPAL = CachePrincipal.class;
  private NxCallbackHandler nxCallbackHandler = new NxCallbackHandlerImpl();
  private ProxyletConfig pxConfig = null;

  private static ObjectPool cachePool = null;

  private static String ROLE_PRINCIPAL_PREFIX = null;

  static {
    // This code has to be fired in the static section in order to manage
    // overwritten jaas configuration
    init();
  }

  /**
   * Runs once per class load: installs the JAAS configuration, takes the cache pool for code 60
   * and builds the role prefix.
   */
  private static void init() {
    // Gets the jaas config
    Configuration jaasConfig = null; 
    try {
      jaasConfig = Configuration.getConfiguration();
    } catch (Exception E) {}
    if (jaasConfig == null) {
      setJaasConfiguration();
    } else if (!jaasConfig.getClass().getName().startsWith("com.caltarex")) {
      setJaasConfiguration();
    } 
	
    cachePool =  CachePoolGetter.getPool(AuthConstants.DB_AUTH_ID);
    // The result is "type=a::value=". Each cached role is stored as this prefix + role name +
    // "##".
    ROLE_PRINCIPAL_PREFIX = new StringBuffer().
      append("type=").
      append("a").
      append("::value=").toString();
  }
	
  /**
   * Creates a new Jass configuration and sets it
   * The reason why we do this here is because the
   * Jass framework is not class loader aware: if
   * the class loader of the receiver has been 
   * set as the default jass configuration, then
   * users that reference Jass configuration like 
   * in the LoginContext constructor will by default
   * use configuration of the same class loader, that
   * will not have visibility on the classes used in
   * the jaas-caltarex.xml file. So we define a Jaas
   * configuration that parses that jaas-caltarex.xml
   * file and resolve configuration classes using the
   * application class loader.
   */
  private static void setJaasConfiguration() {
    Configuration jaasConfig = new JaasXMLConfig();
    Configuration.setConfiguration(jaasConfig);
  }

  /**
   * The recycle will re-create all the components
   * if the instance has a too high number of instance or 
   * has been activated after a too long delay (i.e. not too
   * frequently re-used)
   */
  public AuthenticatorImpl() {
    increaseCounter();
    lastActivationTime = System.currentTimeMillis();
  }
    
  public AuthenticatorImpl(int maxInstanceNb, int maxRecycleTime) {
    this();
    // The limits are static, so this constructor changes them for all instances, not just this
    // one.
    MAX_INSTANCE_NUMBER = maxInstanceNb;
    MAX_IDLE_TIME = maxRecycleTime;
  }


  public void finalize() {
    decreaseCounter();
  }

  private static synchronized void increaseCounter() {
    INSTANCE_NUMBER++;
  }
	
  private static synchronized void decreaseCounter() {
    INSTANCE_NUMBER--;
  }
	
  public void recycled() {
  }

  public void setConfig(ProxyletConfig pxConfig) {
    this.pxConfig = pxConfig;
  }

  public ProxyletConfig getConfig() {
    return this.pxConfig;
  }
	
  /**
   * Valid only while under MAX_IDLE_TIME ms since construction (default 2000) and while fewer than
   * MAX_INSTANCE_NUMBER (default 20) instances are alive.
   */
  public boolean isValid() {
    return (System.currentTimeMillis() - lastActivationTime < MAX_IDLE_TIME) && (INSTANCE_NUMBER < MAX_INSTANCE_NUMBER);
  }

  private static void staticDebug(String msg) {
    Logger.log(3, "Auth - AuthenticatorImpl::" + msg);
  }

  private static void staticDebug(String msg, Exception E) {
    Logger.log(3, "Auth - AuthenticatorImpl::" + msg,  E);
  }

  private void info(String msg) {
    Logger.log(this, 2, "Auth - AuthenticatorImpl::" + msg);
  }


  private void error(String msg) {
    Logger.log(this, 0, "Auth - AuthenticatorImpl::" + msg);
  }

  private void error(String msg, Exception E) {
    Logger.log(this, 0, "Auth - AuthenticatorImpl::" + msg,  E);
  }
  
  private void debug(String msg) {
    Logger.log(this, 3, "Auth - AuthenticatorImpl::" + msg);
  }

  private void debug(String msg, Exception E) {
    Logger.log(this, 3, "Auth - AuthenticatorImpl::" + msg,  E);
  }


  /**
   * A null entry falls back to the JAAS entry "other". On success the subject is cached only if it
   * has no CachePrincipal and the request has the nx.auth.saveUserInCache attribute.
   */
  public AuthenticationStatus authenticate(HttpRequest request, String authConfigurationEntry, String applicationName, String serverName) {

    if (authConfigurationEntry == null) {
      authConfigurationEntry = "other";
    } 

    AuthenticationStatus authStatus = authenticateUser(request, authConfigurationEntry, applicationName, serverName);

    if (authStatus.isOK() && authStatus.getSubject().getPrincipals(CACHE_PRINCIPAL).isEmpty() && (request.getAttribute("nx.auth.saveUserInCache") != null)) {
      // Save the user in the cache if required
      saveUserInCache(authStatus.getSubject());
    }

    return authStatus;
  }


  public AuthenticationStatus authenticate(HttpRequest request, String applicationName, String serverName) {
    // The entry comes from the session attribute nx_auth_config_entry; when it is missing, "other"
    // is used.
    String authConfigurationEntry = (String) request.getSession().getAttribute("nx_auth_config_entry");
    return authenticate(request, authConfigurationEntry, applicationName, serverName);
  }


  /**
   * Stores each non-userid identity as type+name -> userId, then the roles under "USERID"+userId.
   * It returns early without an identity principal or userid. Put failures are logged per entry,
   * any other exception is dropped so authentication is not held up, and the cache always goes
   * back to the pool.
   */
  public void saveUserInCache(Subject subject) {
    java.util.Set userPrincipals = subject.getPrincipals();
    Iterator principals = userPrincipals.iterator();
    IdentityPrincipals idPrincipals = null;
    RolePrincipals rolePrincipals = null;
        
    // If several IdentityPrincipals or RolePrincipals are present, the last one iterated wins.
    for (int i=0; i<userPrincipals.size(); i++) {
      Object o = principals.next();
      if (o instanceof IdentityPrincipals) {
	idPrincipals = (IdentityPrincipals) o;
      } else if (o instanceof RolePrincipals) {
	rolePrincipals = (RolePrincipals) o;
      }
    }

    // Now we take the role, and convert them into String
    StringBuffer roles = new StringBuffer();
    String role_st_value = null;

    if (rolePrincipals != null) {
      Set roleSet = rolePrincipals.getRoles();
      // For sure it has the correct type
      Iterator roleItr = roleSet.iterator();
      while (roleItr.hasNext()) {
        RolePrincipal roleprinc = (RolePrincipal) roleItr.next();
        // Roles admin and user give "type=a::value=admin##type=a::value=user##", in set iteration
        // order.
        roles.append(ROLE_PRINCIPAL_PREFIX).append(roleprinc.getName()).append("##");
      }
    }
    // With no roles this stays null, and the USERID entry below is skipped.
    if (roles.length() > 0) {
      role_st_value = roles.toString();
    }

    String userId = null;
    Set ids = null;
    
    if (idPrincipals == null) {
      if (Logger.isEnabled(3)) debug("saveUserInCache: no identity found for subject : " + subject + ". Subject will not be cached");
      return;
    }
    if ((userId = idPrincipals.getUserId()) == null) {
      if (Logger.isEnabled(3)) debug("saveUserInCache: no userid found for subject : " + subject + ". Subject will not be cached");
      return;      
    }
    ids = idPrincipals.getIds();
    Iterator idItr = ids.iterator();
    IdentityPrincipal princ = null;

    Cache cache = null;
    try {
      try {
	// we loop on all the ids and register them in the cache
	// except for the one which is a userid
	cache = (Cache) cachePool.acquire();
	for (int i=0; i<ids.size(); i++) {
	  princ = (IdentityPrincipal) idItr.next();
	  if (!(princ instanceof UserIdPrincipal)) {
	    // insert the user [id/userid] in the cache only if it is not
	    // a userid.
	    try {
	      if (Logger.isEnabled(3)) debug("Adding entry in the DB with key : **" + 
						  princ.getName() + "** for userid :" + userId);
	      // The key is type and name joined directly: type "T", name "123" -> "T123".
	      cache.put((princ.getType() + princ.getName()), userId);
	    } catch (IOException E) {	      
	      error("saveUserInCache: an exception occured while trying to associate id : " + 
		    princ.getName() + " with userid : " + userId);
	    }
	  }// end of if	
	}// end of for
	
	// once we have registered the key, all we have to do is registering the role for this
	// userid
	if (role_st_value != null) {
	  try {
	    if (Logger.isEnabled(3)) debug("Adding entry in the DB with key : ***" + userId + 
						"*** - value " + role_st_value);
	    cache.put(("USERID" + userId), role_st_value);
	  } catch (IOException E) {	      
	    error("saveUserInCache: an exception occured while trying to save roles " + role_st_value + " in the cache", E);
	  }
	} else if (Logger.isEnabled(3)) {
	  debug("saveUserInCache: subject has no role. No role will be cached!");
	}
      } catch (Exception E) {
	// nothing is done on pool exception --> non blocking aspect for the original user
      }	
    } finally {
      if (cache != null) {
	cachePool.release(cache);
      }
    }
  }

  /**
   * The authConfigurationEntry is read from the http session. If the key is not
   * in the session the default configuration used is other
   * @param request necessary to set up the callback
   * @param applicationName the application name entry in the jaas file which is used
   * for authentication. The application name is a 'command' entry, and is used to retrieve
   * a jaas-caltarex module with options specific for a given application (like authorized ip)
   * @param serverName the user/host/cookiedomain that is used to store login status in the db.
   * Must NOT contain ##.
   * @return the authentication status, which can be success or failure. If failure
   * the status also provides the cause and a message describing why the 
   * authentication failed. If success, also provides the subject.
   */
  public AuthenticationStatus authenticateUser(HttpRequest request, String applicationName, String serverName) {
    // Goes through authenticate, so the cache step applies here too, unlike the four-argument
    // authenticateUser.
    String authConfigurationEntry = (String) request.getSession().getAttribute("nx_auth_config_entry");
    return authenticate(request, authConfigurationEntry, applicationName, serverName);
  }

  /**
   * @param request necessary to set up the callback
   * @param authConfigEntry the authentication configuration entry that specifies
   * which client side authenticator should be used to authenticate the user. 
   * @return the authentication status, which can be success or failure. If failure
   * the status also provides the cause. If success, also provides the subject.
   */
  public AuthenticationStatus authenticateUser(HttpRequest request, String authConfigEntry, String applicationName, String serverName) {
    
    LoginContext loginContext = null;

    // The request and config are set on this instance's single handler before the LoginContext
    // takes it.
    nxCallbackHandler.setRequest(request);
    nxCallbackHandler.setConfig(pxConfig);

    // To allow separation on the jaas side, I use the following concatenation
    StringBuffer buffer = new StringBuffer(applicationName);
    buffer.append("##").append(authConfigEntry);
    buffer.append("##").append(serverName);
    String appName = buffer.toString();
    
    try {
      loginContext = new LoginContext(appName, nxCallbackHandler);
    } catch (LoginException E) {
      return new AuthenticationStatus(AuthenticationStatus.AUTH_NOK, AuthenticationStatus.LOGIN_EXCEPTION, null);
    }

    try {
      if (Logger.isEnabled(3)) debug("Trying to login for request: " + request);
      // FailedLoginException is caught before LoginException because it is a subclass, which keeps
      // LOGIN_FAILED apart from EXCEPTION.
      loginContext.login();
    } catch (FailedLoginException FLE) {
      if (Logger.isEnabled(3)) debug("Authentication failed for request: " + request + " reason is " + "FailedLoginException: " + FLE);
      info("Authentication failed for url: " + request.getProlog().getURL());		      
      return new AuthenticationStatus(AuthenticationStatus.AUTH_NOK, AuthenticationStatus.LOGIN_FAILED, null);
    } catch (LoginException E) {
      if (Logger.isEnabled(3)) debug("Authentication failed for request: " + request + " reason is " + "LoginException: " + E);
      info("Authentication failed for url: " + request.getProlog().getURL());		      
      return new AuthenticationStatus(AuthenticationStatus.AUTH_NOK, AuthenticationStatus.EXCEPTION, null);
    }

    // Success has a null code; the login context is kept so the subject can be reached.
    AuthenticationStatus authStatus = new AuthenticationStatus(AuthenticationStatus.AUTH_OK, null, null);
    authStatus.setLoginContext(loginContext);
    
    return authStatus;
  }
  
}
