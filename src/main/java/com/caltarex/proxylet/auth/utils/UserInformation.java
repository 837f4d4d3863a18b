package com.caltarex.proxylet.auth.utils;

import java.io.Serializable;
import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

public class UserInformation implements Serializable {
  protected Set principals = new HashSet();

  /**
   * Get user principal Set
   * 
   * @return Set
   */
  public Set getUserPrincipals() {
    return this.principals;
  }

  /**
   * Set user principals
   * 
   * @param principals
   */
  public void setUserPrincipals(Set principals) {
    this.principals = principals;
  }

  /**
   * Add principal to the user principals
   * 
   * @param principal
   */
  public void addPrincipal(Principal principal) {
    this.principals.add(principal);
  }

  /**
   * Remove principal from the user principals
   * 
   * @param principal
   */
  public void removePrincipal(Principal principal) {
    this.principals.remove(principal);
  }
}
