/*
 * Base JAAS login module for the proxylet. initialize gets the HTTP request and proxylet config
 * through an NxRequestCallback and reads the useCache option; a subclass's login then
 * authenticates the user. commit records the module name in a shared LoginModulePrincipals, then
 * uses principals cached under "USERID"+uid when they include a role, and otherwise calls the
 * subclass's addFreshPrincipals. The succeeded and commitSucceeded flags steer commit and abort,
 * and logout clears every principal of the Subject.
 */
package com.caltarex.proxylet.auth.modules;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.acauth.utils.Cache;
import com.caltarex.proxylet.acauth.utils.CachePoolGetter;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;
import com.caltarex.proxylet.auth.interfaces.IdentityPrincipal;
import com.caltarex.proxylet.auth.interfaces.RolePrincipal;
import com.caltarex.proxylet.auth.utils.CachePrincipal;
import com.caltarex.proxylet.auth.utils.IdentityPrincipals;
import com.caltarex.proxylet.auth.utils.LoginModulePrincipalImpl;
import com.caltarex.proxylet.auth.utils.LoginModulePrincipals;
import com.caltarex.proxylet.auth.utils.NxRequestCallback;
import com.caltarex.proxylet.auth.utils.RolePrincipalImpl;
import com.caltarex.proxylet.auth.utils.RolePrincipals;
import com.caltarex.proxylet.auth.utils.UserIdPrincipal;
import com.caltarex.proxylet.http.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Base class which will extend by each login module.
 */
public abstract class NxLoginModule implements LoginModule {

    protected Subject subject;

    protected Map sharedState;

    protected Map options;

    // userid used to check if it is present in the cache
    protected String userid = null;

    /**
     * Set only by getAuthenticatorClassName from the loginModuleGroup option; if that method is
     * never called it stays null, and commit records that null name.
     */
    protected String loginModuleName = null;

    // do we use cache or not
    protected boolean useCache = false;

    /**
     * Read by commit and abort; nothing in this class sets it to true, so commit returns false
     * until a subclass does.
     */
    protected boolean succeeded = false;

    /**
     * Set by commit on both the cache path and the fresh path; abort uses it to tell a login
     * without commit from a finished one.
     */
    protected boolean commitSucceeded = false;

    protected HttpRequest req = null;

    protected ProxyletConfig config = null;
    
    /**
     * Fetched only when useCache is true; getUserPrincipalsFromCache acquires one Cache per lookup
     * and releases it in finally.
     */
    protected ObjectPool cachePool = null;

    /**
     * Initialize this LoginModule.
     * 
     * @param subject
     *                The Subject to be authenticated.
     * @param callbackHandler
     *                A CallbackHandler for communicating with the end user (prompting for usernames and passwords, for example).
     * @param sharedState
     *                State shared with other configured LoginModules.
     * @param options
     *                Options specified in the login Configuration for this particular LoginModule.
     */
    @SuppressWarnings("unchecked")
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
	this.subject = subject;
	this.sharedState = sharedState;
	this.options = options;

	if (callbackHandler == null && Logger.isEnabled(3)) {
	    debug("initialize : Error: no CallbackHandler available to garner authentication information from the user");
	}

	// Pass Handler proxy request
	Callback callback[] = new Callback[1];
	callback[0] = new NxRequestCallback();
	// On IOException or UnsupportedCallbackException, req and config stay null and only an error
	// is logged.
	try {
	    callbackHandler.handle(callback);
	    req = ((NxRequestCallback) callback[0]).getRequest();
	    config = ((NxRequestCallback)callback[0]).getConfig();
	} catch (IOException e) {
	    error(e.toString());
	} catch (UnsupportedCallbackException e) {
	    error(e.toString());
	}
	// define if we use the cache module or not for the principal storage
	String useCacheOption = (String) options.get("useCache");
	if (useCacheOption == null) {
	    useCache = false;
	} else {
	    // Upper-casing makes the option case-insensitive, so "true" and "True" both enable the
	    // cache; any other string logs an error and leaves useCache unchanged, false on a new
	    // instance.
	    String opt = useCacheOption.toUpperCase();
	    if ("FALSE".equals(opt)) {
		useCache = false;
	    } else if ("TRUE".equals(opt)) {
		useCache = true;
	    } else {
		error("Invalid useCache value. Using default value");
	    }
	}
	if (useCache) {
	    if (Logger.isEnabled(3)) {
		debug("module configured to retrieve user information from cache");
	    }

	    cachePool = CachePoolGetter.getPool(AuthConstants.DB_AUTH_ID);
	    if (req != null)
		req.setAttribute("nx.auth.saveUserInCache", Boolean.TRUE);
	} else {
	    if (Logger.isEnabled(3)) {
		debug("module not configured to retrieve user information from cache");
	    }
	}

    }

    /**
     * Returns the authenticator_classname option, or null when options is null or the key is
     * absent. A blank value is only logged. As a side effect it sets loginModuleName from
     * loginModuleGroup.
     */
    public String getAuthenticatorClassName(Map options) {
	String authenticatorImpl = null;
	if (options == null) {
	    if (Logger.isEnabled(3)) {
		debug("Cannot retrieve authenticator implementation because no option found for login module.");
	    }
	    return null;
	}
	authenticatorImpl = (String) options.get("authenticator_classname");
	if (Logger.isEnabled(3)) {
	    if (authenticatorImpl == null || "".equals(authenticatorImpl.trim())) {
		debug("Invalid authenticator implementation found: value is null.");
	    } else {
		debug("Found authenticator classname: " + authenticatorImpl);
	    }
	}
	loginModuleName = (String)options.get("loginModuleGroup");
	return authenticatorImpl;
    }

    public abstract boolean login() throws LoginException;

    @SuppressWarnings("unchecked")
    protected List getUserPrincipalsFromCache() {
	if (!useCache)
	    return null;

	String principalsCache = null;

	Cache cache = (Cache) cachePool.acquire();

        // the userid used for the cache lookup is the one set after login,
        // otherwise the one provided by the concrete login module
        String uid;
        // A userid already set takes precedence over the subclass's getUserIdFromCache.
        if (userid != null) {
                uid = userid;
        } else {
                uid = getUserIdFromCache();
        }
        try {
            if (uid != null) {
                // Keys take the form "USERID" plus the id, e.g. "USERID42"; the bytes are decoded
                // with the platform default charset.
                byte[] vals = cache.get("USERID" + uid);
                if (vals != null) {
                    principalsCache = new String(vals);
                }
                if (Logger.isEnabled(3)) {
                    if (vals != null) {
                        debug("Principals have been retrieved from cache: " + principalsCache);
                    } else {
                        debug("No principal found in the cache for userid: " + uid);
                    }
                }
            }
        } catch (Exception e) {
            // A failed lookup is treated as a miss, and the cache still returns to the pool in
            // finally.
            debug("Exception occured while trying to retrieve user principals from cache: " + e);

        } finally {
            cachePool.release(cache);
        }
        
	// On a miss with a known id the list holds only the UserIdPrincipal (size 1), which commit
	// treats as having no cached roles; with no id the result is null.
	if (principalsCache == null) {
	    if ((uid != null ) ) {
		    List principals = new ArrayList();
		    principals.add(new UserIdPrincipal(uid));
		    return principals;
	    } 
	    return null;
	}

	return parseCachedPrincipals(principalsCache, uid);

    }

	/**
	 * @return the user id principal followed by the role principals found in the cached string
	 */
	public List parseCachedPrincipals(String principalsCache, String uid) {
		// The id principal goes at index 0 because addCachedPrincipals reads element 0 as the
		// identity and the rest as roles.
		List principals = new ArrayList();
		principals.add(0, new UserIdPrincipal(uid));

		StringBuffer debug = null;
		if (Logger.isEnabled(3)) {
		    debug = new StringBuffer("Trying to retrieve principals from cache for userid: " + uid);
		}

		if (principalsCache == null)
		    return null;
		// StringTokenizer treats each '#' as a delimiter, so any run of '#' separates entries and
		// empty entries are skipped.
		StringTokenizer st = new StringTokenizer(principalsCache, "##");
		// Entries read type=X::value=Y, so the type character is at index 5 and the value starts
		// at 5+1+2+6 = 14; "type=a::value=admin" gives type 'a' and tmp "admin".
		int length_separator = "::".length();
		int length_type = "type=".length();
		int length_value = "value=".length();
		int maxi = st.countTokens();

		for (int i = 0; i < maxi; i++) {
		    try {
			String token = st.nextToken();
			char type = token.charAt(length_type);
			String tmp = token.substring(length_type + 1 + length_separator + length_value);

			RolePrincipalImpl p = null;

			if (tmp != null) {
			    // Only type 'a' becomes a role; other types are dropped and logged as null.
			    if (type == 'a')
				p = new RolePrincipalImpl(tmp);
			    if (p != null)
				principals.add(p);

			    if (Logger.isEnabled(3))
				debug.append("\nFound principal: ").append(p);
			}
		    } catch (Exception e) {
			// An entry shorter than 14 characters throws and is skipped; parsing goes on with the
			// next entry.
			if (Logger.isEnabled(3)) {
			    debug("Exception occured when trying to retrieve user principals from cache: " + e);
			}
		    }
		}
		if (Logger.isEnabled(3)) {
		    debug(debug.toString());
		}
		return principals;
	}

    public boolean commit() throws LoginException {

	// If login() failed, then we fail too
	if (!succeeded)
	    return false;

	// The module name is recorded before the cache check, so it is added on both paths.
	addLoginModulePrincipal();

	List principals = null;

	if (useCache) {
	    principals = getUserPrincipalsFromCache();
	}
	// More than one element means at least one role besides the id; a list with only the id falls
	// through to addFreshPrincipals.
	if (principals != null && principals.size() > 1) {
	    // retrieved the principals from cache
	    if (Logger.isEnabled(3)) {
		debug("Principals retrieved from the cache: " + principals);
	    }
	    addCachedPrincipals(principals);
	    commitSucceeded = true;
	    return true;
	}
	if (Logger.isEnabled(3)) {
	    debug("No principals retrieved from the cache trying to retrieve principals remotely");
	}

	// abstract method to be implemented according to user authentication
        addFreshPrincipals();
        commitSucceeded = true;
        return true;

    }

    /**
     * Modules in one login share a single LoginModulePrincipals: the first creates it, and later
     * ones append to the first one found.
     */
    protected void addLoginModulePrincipal() {
	@SuppressWarnings("unchecked")
	Set lms = subject.getPrincipals(AuthConstants.LOGIN_MODULE_PRINCIPALS);
	LoginModulePrincipals lmp = null;
	if (lms == null || lms.size() == 0) {
	    lmp = new LoginModulePrincipals();
	    lmp.addLoginModule(new LoginModulePrincipalImpl(getLoginModuleName()));
	    subject.getPrincipals().add(lmp);
	} else {
	    Iterator it = lms.iterator();
	    lmp = (LoginModulePrincipals) it.next();
	    lmp.addLoginModule(new LoginModulePrincipalImpl(getLoginModuleName()));
	}
    }
    
    protected String getLoginModuleName() {
	return loginModuleName;
    }

    protected abstract void addFreshPrincipals();

    protected abstract String getUserIdFromCache();

    /**
     * Reuses or creates the role and identity containers the same way. Element 0 goes in as the
     * identity and the rest as roles, matching parseCachedPrincipals, and a CachePrincipal marks
     * the cached origin.
     */
    protected void addCachedPrincipals(List principals) {
	
	RolePrincipals roleP = null;
	IdentityPrincipals idP = null;
	@SuppressWarnings("unchecked")
	Set roles = subject.getPrincipals(AuthConstants.ROLE_PRINCIPALS);
	if (roles == null || roles.isEmpty()) {
	    roleP = new RolePrincipals();
	    subject.getPrincipals().add(roleP);
	} else {
	    roleP = (RolePrincipals) roles.iterator().next();
	}
	@SuppressWarnings("unchecked")
	Set ids = subject.getPrincipals(AuthConstants.IDENTITY_PRINCIPALS);
	if (ids == null || ids.isEmpty()) {
	    idP = new IdentityPrincipals();
	    subject.getPrincipals().add(idP);
	} else {
	    idP = (IdentityPrincipals) ids.iterator().next();
	}

	idP.addIdentity((IdentityPrincipal) principals.get(0));

	for (int i = 1; i < principals.size(); i++) {
	    roleP.addRole((RolePrincipal) principals.get(i));
	}
	// if cache retrieved so add kind of cache principal
	subject.getPrincipals().add(new CachePrincipal());

    }

    /**
     * Returns false when login failed. Before commit it only resets succeeded and drops the
     * request; after commit it calls logout.
     */
    public boolean abort() throws LoginException {
	if (Logger.isEnabled(3)) {
	    debug("abort");
	}
	if (!succeeded)
	    return false;
	else if (succeeded == true && commitSucceeded == false) {
	    succeeded = false;
	    req = null;
	} else {
	    logout();
	}
	return true;
    }

    /**
     * Clears every principal of the Subject, including those added by other modules; it returns
     * true, even when no Subject was set.
     */
    public boolean logout() throws LoginException {
	if (Logger.isEnabled(3)) {
	    debug("logout");
	}
	if (subject == null) {
	    return true;
	}
	subject.getPrincipals().clear();
	return true;
    }

    protected abstract void debug(String info);

    protected abstract void error(String info);

}
