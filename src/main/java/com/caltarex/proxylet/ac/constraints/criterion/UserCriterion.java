/*
 * Keeps six lists of principals for a user-based access check: required and forbidden entries for
 * general principals, user ids and login modules. Each add method first checks whether the
 * principal is named "*". If it is, the principal goes to the subclass hook processStarPrincipal
 * and is not stored. Otherwise it is appended to the matching array through addPrincipalToArray,
 * which skips nulls and duplicates. Subclasses do the matching against a request; toString lists
 * all six arrays.
 */
package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.auth.exceptions.AuthenticationRequiredException;
import com.caltarex.proxylet.auth.interfaces.LoginModulePrincipal;
import com.caltarex.proxylet.auth.utils.UserIdPrincipal;
import com.caltarex.proxylet.http.HttpRequest;

import java.security.Principal;

/**
 * This class is implemented by all the criteria that associate a set/one of users/userIds/LoginModules.
 */

public abstract class UserCriterion
    extends Criterion {

  /**
   * Each of the six arrays stays null until its first successful add; null means no entries, and
   * toString then prints a "No ..." line for it.
   */
  protected Principal[] requiredPrincipals = null;
  protected Principal[] forbiddenPrincipals = null;

  protected Principal[] requiredUserIds = null;
  protected Principal[] forbiddenUserIds = null;

  protected Principal[] requiredLoginModules = null;
  protected Principal[] forbiddenLoginModules = null;

  protected static final String STAR = "*";
  protected static final String AUTH_CONTEXT = "nx.auth.utils.AuthContext";

  /**
   * Returns true if the request matches the required and forbidden entries of this criterion.
   */
  public abstract boolean match(HttpRequest pRequest) throws AuthenticationRequiredException;

  /**
   * Subclass hook for a principal whose name is "*"; the add methods hand such a principal here
   * and never store it in an array.
   */
  protected abstract void processStarPrincipal(Principal pPrincipal);

  /**
   * Returns true only for a non-null principal named exactly "*", and it calls
   * processStarPrincipal itself before returning true.
   */
  private boolean isStarPrincipal(Principal pPrincipal) {
    if (pPrincipal == null) {
      return false;
    }
    if (STAR.equals(pPrincipal.getName())) {
      processStarPrincipal(pPrincipal);
      return true;
    }
    return false;
  }

  /**
   * Adds a required login module principal to the requiredLoginModules array.
   * 
   * @param pPrincipal the login module principal
   */
  public void addRequiredLoginModule(LoginModulePrincipal pPrincipal) {
    if (isStarPrincipal(pPrincipal)) {
      processStarPrincipal(pPrincipal);
    } else {
      requiredLoginModules = addPrincipalToArray(requiredLoginModules, pPrincipal);
    }
  }

  /**
   * Adds a forbidden login module principal to the forbiddenLoginModules array.
   * 
   * @param pPrincipal the login module principal
   */
  public void addForbiddenLoginModule(LoginModulePrincipal pPrincipal) {
    if (isStarPrincipal(pPrincipal)) {
      processStarPrincipal(pPrincipal);
    } else {
      forbiddenLoginModules = addPrincipalToArray(forbiddenLoginModules, pPrincipal);
    }
  }

  public void addRequiredUserId(UserIdPrincipal pPrincipal) {
    if (isStarPrincipal(pPrincipal)) {
      processStarPrincipal(pPrincipal);
    } else {
      requiredUserIds = addPrincipalToArray(requiredUserIds, pPrincipal);
    }
  }

  public void addRequiredPrincipal(Principal pPrincipal) {
    if (isStarPrincipal(pPrincipal)) {
      processStarPrincipal(pPrincipal);
    } else {
      requiredPrincipals = addPrincipalToArray(requiredPrincipals, pPrincipal);
    }
  }

  /**
   * Appends by copying into a new array one element longer, so callers must store the returned
   * array. A null principal, or one equal by equals to an existing entry, returns the same array
   * unchanged. Example: [a, b] plus c gives [a, b, c], while [a, b] plus a gives back the original
   * [a, b].
   */
  private Principal[] addPrincipalToArray(Principal[] pArray, Principal pPrincipal) {
    if (pPrincipal == null) {
      return pArray;
    }
    if (pArray == null) {
      Principal[] result = new Principal[1];
      result[0] = pPrincipal;
      return result;
    }
    int length = pArray.length;
    Principal[] result = new Principal[length + 1];
    for (int i = 0; i < length; i++) {
      result[i] = pArray[i];
      // A duplicate is found while copying, so the partly filled new array is dropped and the
      // original is returned.
      if (pPrincipal.equals(result[i])) {
        return pArray;
      }
    }
    result[length] = pPrincipal;
    return result;
  }

  public void addForbiddenUserId(UserIdPrincipal pPrincipal) {
    if (isStarPrincipal(pPrincipal)) {
      processStarPrincipal(pPrincipal);
    } else {
      forbiddenUserIds = addPrincipalToArray(forbiddenUserIds, pPrincipal);
    }
  }

  public void addForbiddenPrincipal(Principal pPrincipal) {
    if (isStarPrincipal(pPrincipal)) {
      processStarPrincipal(pPrincipal);
    } else {
      forbiddenPrincipals = addPrincipalToArray(forbiddenPrincipals, pPrincipal);
    }
  }

  /**
   * Writes a tab-indented label line, then one double-indented line per element using that
   * element's toString.
   */
  private static void appendArray(Object[] pArray, String pLabel, StringBuffer pBuf) {
    if (pArray == null) {
      pBuf.append("\n\tNo ").append(pLabel);
    } else {
      pBuf.append("\n\t").append(pLabel).append(": ");
      for (int i = 0; i < pArray.length; i++) {
        pBuf.append("\n\t\t").append(pArray[i].toString());
      }
    }
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("UserCriterion: ");
    appendArray(requiredPrincipals, "required principals", buf);
    appendArray(forbiddenPrincipals, "forbidden principals", buf);
    appendArray(requiredUserIds, "required userids", buf);
    appendArray(forbiddenUserIds, "forbidden userids", buf);
    appendArray(requiredLoginModules, "required login modules", buf);
    appendArray(forbiddenLoginModules, "forbidden login modules", buf);
    return buf.toString();
  }
}
