/*
 * Decides access for a logged-in user with an OR over its entries. The session's AuthContext gives
 * a Subject, and the first role, identity and login-module principals in it give three sets. The
 * request matches when any required entry is held or any forbidden entry is missing. A "*" entry,
 * reported through processStarPrincipal, lets every authenticated user through, and so does a
 * criterion with no entries.
 */
package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.auth.exceptions.AuthenticationRequiredException;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;
import com.caltarex.proxylet.auth.utils.AuthContext;
import com.caltarex.proxylet.auth.utils.IdentityPrincipals;
import com.caltarex.proxylet.auth.utils.LoginModulePrincipals;
import com.caltarex.proxylet.auth.utils.RolePrincipals;
import com.caltarex.proxylet.http.HttpRequest;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * A user criterion that one of its entries is enough for: the user holds one of the required
 * principals, ids or login modules, or lacks one of the forbidden ones.
 */
public class OrUserCriterion extends UserCriterion {

  /** Set by a "*" entry (all users): any authenticated user then matches. */
  private boolean allUsers = false;

  /**
   * Once called, match returns true for any authenticated user without looking at the other
   * entries.
   */
  protected void processStarPrincipal(Principal star) {
    allUsers = true;
  }

  /**
   * With no entry at all, any authenticated user matches.
   */
  public boolean match(HttpRequest request) throws AuthenticationRequiredException {
    // With no AuthContext in the session there is no login yet, so this throws rather than
    // returning false.
    AuthContext authContext = (AuthContext) request.getSession().getAttribute(AUTH_CONTEXT);
    if (authContext == null) {
      // user is not authenticated
      throw new AuthenticationRequiredException();
    }
    if (allUsers || (requiredPrincipals == null && forbiddenPrincipals == null && requiredUserIds == null
        && forbiddenUserIds == null && requiredLoginModules == null && forbiddenLoginModules == null)) {
      return true;
    }
    Subject subject = authContext.getSubject();
    Set roles = null;
    Set ids = null;
    Set modules = null;
    // Only the first principal of each kind is read, and a kind with none leaves its set null.
    Set principals = subject.getPrincipals(AuthConstants.ROLE_PRINCIPALS);
    if (!principals.isEmpty())
      roles = ((RolePrincipals) principals.iterator().next()).getRoles();
    principals = subject.getPrincipals(AuthConstants.IDENTITY_PRINCIPALS);
    if (!principals.isEmpty())
      ids = ((IdentityPrincipals) principals.iterator().next()).getIds();
    principals = subject.getPrincipals(AuthConstants.LOGIN_MODULE_PRINCIPALS);
    if (!principals.isEmpty())
      modules = ((LoginModulePrincipals) principals.iterator().next()).getLoginModules();
    // Example: roles {admin}, requiredPrincipals [guest] and forbiddenPrincipals [audit] make
    // holdsOne false, but lacksOne finds audit absent, so match returns true.
    return holdsOne(roles, requiredPrincipals) || lacksOne(roles, forbiddenPrincipals)
        || holdsOne(ids, requiredUserIds) || lacksOne(ids, forbiddenUserIds)
        || holdsOne(modules, requiredLoginModules) || lacksOne(modules, forbiddenLoginModules);
  }

  /**
   * A null set or a null list can never supply a held entry, so either one gives false.
   */
  private static boolean holdsOne(Set held, Principal[] wanted) {
    if (wanted == null || held == null)
      return false;
    for (int i = 0; i < wanted.length; i++)
      if (held.contains(wanted[i]))
        return true;
    return false;
  }

  /**
   * A null set counts as lacking every entry, so a user with no principals of that kind matches
   * any non-null forbidden list that has an entry.
   */
  private static boolean lacksOne(Set held, Principal[] unwanted) {
    if (unwanted == null)
      return false;
    for (int i = 0; i < unwanted.length; i++)
      if (held == null || !held.contains(unwanted[i]))
        return true;
    return false;
  }
}
