/*
 * Serializable principal that groups role principals in a hash set; its name is always the fixed
 * text RolePrincipals, whatever roles it holds.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.interfaces.RolePrincipal;

import java.io.Serializable;
import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

public class RolePrincipals implements Principal, Serializable {

	private static final String NAME = "RolePrincipals";
	
  Set roles = new HashSet();
  /**
   * Add a role
   * 
   * @param role
   */
  public void addRole(RolePrincipal role) {
    // Roles equal by name are kept once, since the set relies on the roles' equals and hashCode.
    roles.add(role);
  }

  /**
   * Get the roles
   * @return
   */
  public Set getRoles() {
    return roles;
  }

  public String toString() {
    return "RolePrincipals: " + roles;
  }

	/* (non-Javadoc)
	 * @see java.security.Principal#getName()
	 */
	public String getName() {
		return RolePrincipals.NAME;
	}

}
