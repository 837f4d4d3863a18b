/*
 * Decides whether the logged-in user of a request's session holds every configured required role,
 * id and login-module principal and none of the forbidden ones. match reads the AuthContext from
 * the session and takes the Subject from it. It then runs the three required checks followed by
 * the three forbidden checks, returning false at the first one that fails. Each category's set is
 * read from the first principal of its class on the Subject. A set fetched for a required check is
 * reused by the matching forbidden check, so it is read at most once.
 */
package com.caltarex.proxylet.ac.constraints.criterion;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.auth.exceptions.AuthenticationRequiredException;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;
import com.caltarex.proxylet.auth.interfaces.LoginModulePrincipal;
import com.caltarex.proxylet.auth.utils.AuthContext;
import com.caltarex.proxylet.auth.utils.IdentityPrincipals;
import com.caltarex.proxylet.auth.utils.LoginModulePrincipals;
import com.caltarex.proxylet.auth.utils.RolePrincipals;
import com.caltarex.proxylet.auth.utils.UserIdPrincipal;
import com.caltarex.proxylet.http.HttpRequest;

import java.security.Principal;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * This class handles the "user" objects... sessions...
 * It makes a distinction between the roles, the ids and the login
 * modules of the authenticated user.
 */
public class AndUserCriterion extends UserCriterion {

  private void debug(String msg) {
	Logger.log(this, 3, "Access - AndUserCriterion::"+msg);
  }

  /**
   * The "*" principal (all users) is ignored.
   */
  protected void processStarPrincipal(Principal star) {
  }

  
  /** 
   * This criterion returns true if all the required principals, ids and login modules
   * are found for the user and if none of the forbidden ones are.
   */
  public boolean match(HttpRequest request) throws AuthenticationRequiredException {
	// The AuthContext is stored as a session attribute. Its absence means nobody has logged in, so
	// the method throws instead of returning false. AccessConstraintWrapper turns that exception
	// into an AuthRequired result rather than a "not matched" result.
	AuthContext authContext = (AuthContext) request.getSession().getAttribute("nx.auth.utils.AuthContext");
	if (authContext == null) {
		// user is not authenticated
		throw new AuthenticationRequiredException();
	}
	Subject subject = authContext.getSubject();
	Set userRoles = null;
	Set userIds = null;
	Set userLoginModules = null;
	// isMatch only holds the result of the latest check. Every failing check returns at once, so
	// the final result does not depend on it.
	boolean isMatch = false;
	
	// start by performing the "required" test
	if (this.requiredPrincipals != null) {
		// Only the first RolePrincipals found is read. Its role set is what both the required and
		// the forbidden role checks compare against.
		Set principals = subject.getPrincipals(AuthConstants.ROLE_PRINCIPALS);
		if (principals == null || principals.isEmpty()) {
			// Required roles are configured but the user carries no role principal, so no
			// requirement can be met and the match fails at once.
			return false;
		}
		RolePrincipals rolePrincipals = (RolePrincipals) principals.iterator().next();
		userRoles = rolePrincipals.getRoles();
		// compute matching
		isMatch = checkRequiredRoles(userRoles);
		if(!isMatch) {
			return isMatch;
		}
	}
	
	// Same pattern as the roles: read the first identity principal's id set, and fail if it is
	// missing or any required id is absent.
	if(this.requiredUserIds != null) {
		Set principals = subject.getPrincipals(AuthConstants.IDENTITY_PRINCIPALS);
		if(principals == null || principals.isEmpty()) {
			return false;
		}
		IdentityPrincipals idPrincipals = (IdentityPrincipals) principals.iterator().next();
		userIds = idPrincipals.getIds();
		isMatch = checkRequiredIds(userIds);
		if(!isMatch) {
			return isMatch;
		}
	}
	
	// Same pattern for the login modules that authenticated the user.
	if(this.requiredLoginModules != null) {
		Set principals = subject.getPrincipals(AuthConstants.LOGIN_MODULE_PRINCIPALS);
		if(principals == null || principals.isEmpty()) {
			return false;
		}
		LoginModulePrincipals loginModulePrincipals = (LoginModulePrincipals) principals.iterator().next();
		userLoginModules = loginModulePrincipals.getLoginModules();
		isMatch = checkRequiredModules(userLoginModules);
		if(!isMatch) {
			return isMatch;
		}
	}
	
	if (this.forbiddenPrincipals != null) {
		// Roles are fetched here only when no required-role list caused them to be read earlier.
		// If the principal is missing, userRoles stays null and checkForbiddenRoles passes it: a
		// user with no roles cannot hold a forbidden one.
		if (userRoles == null) {
			// the roles have not been fetched by the required test
			Set principals = subject.getPrincipals(AuthConstants.ROLE_PRINCIPALS);
			if ((principals != null) && !principals.isEmpty()) {
				RolePrincipals rolePrincipals = (RolePrincipals) principals.iterator().next();
				userRoles = rolePrincipals.getRoles();
			}
		}
		isMatch = checkForbiddenRoles(userRoles);
		if (!isMatch) {
			return isMatch;
		}
	}
	
	// check the forbidden ids
	if(this.forbiddenUserIds != null) {
		// Ids are fetched lazily, as for roles. A missing identity principal leaves null, which
		// the forbidden-id check accepts.
		if(userIds == null) {
			Set principals = subject.getPrincipals(AuthConstants.IDENTITY_PRINCIPALS);
			if((principals != null) && !principals.isEmpty()) {
				IdentityPrincipals idPrincipals = (IdentityPrincipals) principals.iterator().next();
				userIds = idPrincipals.getIds();
			}
		}
		isMatch = checkForbiddenIds(userIds);
		if(!isMatch) {
			return isMatch;
		}
	}
	
	// check the forbidden login modules
	if(this.forbiddenLoginModules != null) {
		// Same lazy fetch for the login modules before the forbidden-module check.
		if(userLoginModules == null) {
			Set principals = subject.getPrincipals(AuthConstants.LOGIN_MODULE_PRINCIPALS);
			if((principals != null) && !principals.isEmpty()) {
				LoginModulePrincipals loginModulesPrincipals = (LoginModulePrincipals) principals.iterator().next();
				userLoginModules = loginModulesPrincipals.getLoginModules();
			}
		}
		isMatch = checkForbiddenModules(userLoginModules);
		if(!isMatch) {
			return isMatch;
		}
	}
	
	// Reached only when every configured check passed. If no lists are configured at all, any
	// authenticated user matches.
	return true;
  }
  
  /**
   * Every configured principal must be contained in the user's roles, compared with Set.contains
   * and so with the principals' equals. For example, with required {admin, ops} and user roles
   * {admin}, the loop returns false when it reaches ops.
   */
  protected boolean checkRequiredRoles(Set userRoles) {
	if (requiredPrincipals != null) {
	  if (userRoles == null) {
		return false;
	  }
	  for (int i = 0; i < requiredPrincipals.length; i++) {
	    Principal principal = requiredPrincipals[i];
	    if (!userRoles.contains(principal)) {
	      if (Logger.isEnabled(3))
	        debug("User has not required principal : " + principal);
	      return false;
	    } else {
	      if (Logger.isEnabled(3))
	        debug("User has required principal: " + principal);
	    }
	  }
	}
	return true;
  }
  
  protected boolean checkRequiredIds(Set userIds) {
	if(requiredUserIds != null) {
	  if(userIds == null) {
		return false;
	  }
	  for(int i=0;i<requiredUserIds.length;i++) {
	    // Entries are cast to UserIdPrincipal, so requiredUserIds must hold only that type or a
	    // ClassCastException is thrown.
	    UserIdPrincipal idPrincipal = (UserIdPrincipal) requiredUserIds[i];
	    if(!userIds.contains(idPrincipal)) {
		  if(Logger.isEnabled(3))
		    debug("User has not required id: "+idPrincipal);
		  return false;
	    }
	    else {
	      if(Logger.isEnabled(3))
	        debug("User has required id: "+idPrincipal);
	    }
	  }
	}
	return true;
  }
  
  protected boolean checkRequiredModules(Set userLoginModules) {
	if(requiredLoginModules != null) {
  	  if(userLoginModules == null) {
	    return false;
  	  }
	  for(int i=0;i < requiredLoginModules.length; i++) {
	    // Entries must be LoginModulePrincipal instances because of this cast.
	    LoginModulePrincipal loginModule = (LoginModulePrincipal) requiredLoginModules[i];
	    if(!userLoginModules.contains(loginModule)) {
	      if(Logger.isEnabled(3))
	        debug("User has not been authenticated by required login module: "+loginModule);
	      return false;
	    }
	    else {
	      if(Logger.isEnabled(3))
	        debug("User has been authenticated by required login module: "+loginModule);
	    }
	  }
	}
	return true;
  
  }
  
  /**
   * This is the inverse of the required check: it returns false as soon as one forbidden role is
   * in the user's set. A null set passes.
   */
  protected boolean checkForbiddenRoles(Set userRoles) {
	if (forbiddenPrincipals != null) {
	  if (userRoles == null) {
	    return true;
	  }
	  for (int i = 0; i < forbiddenPrincipals.length; i++) {
		Principal principal = forbiddenPrincipals[i];
		if (userRoles.contains(principal)) {
			if(Logger.isEnabled(3))
	          debug("User has forbidden principal : "+principal);
			return false;
		} else {
			if(Logger.isEnabled(3))
	          debug("User has not forbidden principal: "+principal);
		}
	  }
	}
	return true;
  }
  
  /**
   * Returns false on the first forbidden id the user holds. A null id set passes.
   */
  protected boolean checkForbiddenIds(Set userIds) {
  	if(forbiddenUserIds != null) {
	  if(userIds == null) {
	    return true;
	  }
	  for(int i=0;i<forbiddenUserIds.length;i++) {
	    UserIdPrincipal idPrincipal = (UserIdPrincipal) forbiddenUserIds[i];
	    if(userIds.contains(idPrincipal)) {
		  if(Logger.isEnabled(3))
	        debug("User has forbidden id: "+idPrincipal);
		  return false;
	    }
	    else {
	      if(Logger.isEnabled(3))
	        debug("User has not forbidden id: "+idPrincipal);
	    }
	  }
	}
	return true;
  }
  
  protected boolean checkForbiddenModules(Set userModules) {
  	// A missing module set passes, as in the other forbidden checks.
  	if(forbiddenLoginModules != null && userModules == null) {
	  return true;
	}
	for(int i=0; i < forbiddenLoginModules.length; i++) {
	  LoginModulePrincipal principal = (LoginModulePrincipal) forbiddenLoginModules[i];
	  // Returns false as soon as one forbidden login module is among those that authenticated the
	  // user.
	  if(userModules.contains(principal)) {
	    if(Logger.isEnabled(3))
	      debug("User has been authenticated by forbidden login module: "+principal);
	    return false;
	  }
	  else {
	    if(Logger.isEnabled(3))
	      debug("User has not beean authenticated by forbidden login module: "+principal);
	  }
	}
	return true;
  }

  public int getDepth() {
    return 1;
  }

  private void printPrincipals(Set principals) {
    for (Iterator it = principals.iterator(); it.hasNext();) {
      debug("Found principal : " + it.next());
    }
  }
}
