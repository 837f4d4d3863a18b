package com.caltarex.proxylet.auth.modules;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.acauth.utils.Cache;
import com.caltarex.proxylet.auth.interfaces.CLIDAuthenticator;
import com.caltarex.proxylet.auth.interfaces.ReleaseRessources;
import com.caltarex.proxylet.auth.utils.IdentityPrincipals;
import com.caltarex.proxylet.auth.utils.MSISDNPrincipal;
import com.caltarex.proxylet.auth.utils.RolePrincipalImpl;
import com.caltarex.proxylet.auth.utils.RolePrincipals;
import com.caltarex.proxylet.auth.utils.UserIdPrincipal;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * Implementation of an authentication module for CLID (Calling Line Identity
 * for acces control i.e. msisdn authentication) See javax.security.auth.spi.LoginModule
 * JAAS interface for specification. In a web tier context, the CLID module uses a
 * {@link CLIDAuthenticator} to get the 'userId', the roles for the authenticated user (the 'msisdn' here).
 * The 'callbackHandler' and 'sharedState' parameters are not used by the CLID module.
 * 
 */
public class CLIDModule extends NxLoginModule {

  private static String CLID_HEADER = GWUtils.getClidHeaderName();

  protected String msisdn = null;
  protected CLIDAuthenticator clidAuthenticator = null;
  // Created once and reused for every failed login
  private static final FailedLoginException failedLoginException = new FailedLoginException("Invalid CLID");

  /**
   * @see javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject,
   *      javax.security.auth.callback.CallbackHandler, java.util.Map,
   *      java.util.Map)
   */
  public void initialize(Subject subject, CallbackHandler callbackHandler,
      Map sharedState, Map options) {
    super.initialize(subject, callbackHandler, sharedState, options);
    initAuthenticator();
  }

  /**
   * Any failure here is only logged. clidAuthenticator is then null, so every later login()
   * throws a LoginException instead of authenticating.
   */
  private void initAuthenticator() {
    String authenticatorClassName = getAuthenticatorClassName(options);
    try {
      clidAuthenticator = (CLIDAuthenticator) Class
          .forName(authenticatorClassName).newInstance();
      clidAuthenticator.init(options);
    } catch (ClassNotFoundException cnf) {
      error(
          "Cannot found class implementing the CLIDAuthenticator interface: "
              + authenticatorClassName, cnf);
    } catch (Exception e) {
      error(
          "An exception occured while trying to instanciate CLIDAuthenticator: "
              + authenticatorClassName, e);
      clidAuthenticator = null;
    }
  }

  /**
   * Performs the CLID authentication of the session's remote id, first from
   * the cache when it is used, then with the CLID Authenticator.
   * 
   * @see javax.security.auth.spi.LoginModule#login()
   */
  public boolean login() throws LoginException {
    if (req == null)
      throw new LoginException(
          "Cannot retrieve incoming request to perform authentication");
    if (clidAuthenticator == null)
      throw new LoginException(
          "No clid authenticator found. Instanciation probably failed.");

    msisdn = req.getSession().getRemoteId();
    // A false return tells the JAAS LoginContext to ignore this module rather than count it as a
    // failed login.
    if (msisdn == null)
      return false;

    // Check from cache.
    if (useCache) {
      // A cache miss and a cache error both give null, so the remote lookup below still runs.
      userid = getUserIdFromCache();
      // A blank or whitespace-only userid is not taken as a success.
      if (userid != null && !"".equals(userid.trim())) {
        if (Logger.isEnabled(3))
          debug("CLID Authentication succeeded from cache");
        succeeded = true;
        return true;
      }
    }

    // Check from remote data source, also after a blank cache entry
    if (userid == null || "".equals(userid.trim())) {
      userid = clidAuthenticator.getUserId(msisdn);
      if (userid != null && !"".equals(userid.trim())) {
        if (Logger.isEnabled(3))
          debug("CLID Authentication succeeded from remote source for msisdn: "
              + msisdn + ".Found userid: " + userid);
        succeeded = true;
        return true;
      }
    }

    // Reached when no usable userid was found. The same static exception instance is thrown every
    // time.
    throw failedLoginException;

  }

  /**
   * 
   * @return the UserId found in cache for the CLID; If can't be found, returns
   *         null.
   * @see com.caltarex.proxylet.auth.modules.NxLoginModule#getUserIdFromCache()
   */
  protected String getUserIdFromCache() {
    String result = null;
    Cache cache = null;
    if (!useCache) return null;

    try {
      cache = (Cache)cachePool.acquire();
      if (Logger.isEnabled(3))
        debug("Trying to retrieve userid from fastDB: MSISDN" + msisdn);
      // The key is the msisdn with a "MSISDN" prefix, e.g. 33612345678 is looked up as
      // "MSISDN33612345678". The bytes are decoded with the platform default charset.
      byte[] bytesResult = cache.get("MSISDN" + msisdn);
      if (bytesResult != null)
        result = new String(bytesResult);
    } catch (Exception e) {
      if (Logger.isEnabled(0))
        error("Exception occured while trying to retrieve user from cache: " + e);
    } finally {
      // The cache is released only when acquire succeeded, so the pool is never handed a null.
      if (cache != null) 
        cachePool.release(cache);
    }
    if (Logger.isEnabled(3))
      debug("Retrieved userid: " + result + " for msisdn: " + msisdn);
    return result;
  }

  /**
   * Uses the CLIDAuthenticator to get the roles for the msisdn (here, the
   * logon module principal is the clid.) Add them to the current subject along
   * with an IdentityPrincipals having the userId and the msisdn.
   * 
   * @see com.caltarex.proxylet.auth.modules.NxLoginModule#addFreshPrincipals()
   */
  protected void addFreshPrincipals() {
    // New holders are built on every call. Nothing is merged into principals that are already on
    // the subject.
    IdentityPrincipals identityPrincipals = new IdentityPrincipals();
    RolePrincipals rolePrincipals = new RolePrincipals();

    // Add the roles for the msisdn
    Set rolesSet = clidAuthenticator.getRoleNames(msisdn);

    if (userid != null)
      identityPrincipals.addIdentity(new UserIdPrincipal(userid));
     
    if (msisdn != null)
      identityPrincipals.addIdentity(new MSISDNPrincipal(msisdn));
     
    for (Iterator it = rolesSet.iterator(); it.hasNext();) {
      String roleName = (String) it.next();
      rolePrincipals.addRole(new RolePrincipalImpl(roleName));
    }

    subject.getPrincipals().add(identityPrincipals);
    subject.getPrincipals().add(rolePrincipals);

  }

  /**
   * @see javax.security.auth.spi.LoginModule#abort()
   */
  public boolean abort() throws LoginException {
    try {
      // clean() runs in finally, so the authenticator is closed even when the parent abort throws.
      return super.abort();
    } finally {
      clean();
    }
  }

  /**
   * @see javax.security.auth.spi.LoginModule#commit()
   */
  public boolean commit() throws LoginException {
    try {
      // clean() runs in finally, so the authenticator is closed whether commit succeeds or throws.
      return super.commit();
    } finally {
      clean();
    }
  }

  private void clean() {
    // An authenticator that does not implement ReleaseRessources fails this cast. That failure,
    // and anything thrown by close(), is swallowed and only logged at debug level.
    try {
      ((ReleaseRessources) clidAuthenticator).close();
    } catch (Throwable t) {
      if (Logger.isEnabled(3))
        debug("ReleaseRessources interface not implemented by the authenticator");
    }
  }

  protected void debug(String msg) {
    Logger.log(this, 3, "Auth - CLIDModule::" + msg);
  }

  protected void error(String msg, Exception e) {
    Logger.log(this, 0, "Auth - CLIDModule::" + msg, e);
  }

  protected void error(String msg) {
    Logger.log(this, 0, "Auth - CLIDModule::" + msg);
  }
  
}
