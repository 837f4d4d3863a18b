/*
 * Creates a RolePrincipal for a role name, building a new RolePrincipalImpl on each call.
 */
package com.caltarex.proxylet.ac.utils;

import com.caltarex.proxylet.auth.interfaces.RolePrincipal;
import com.caltarex.proxylet.auth.utils.RolePrincipalImpl;

public class PrincipalManager {
	public static RolePrincipal getRolePrincipal(String role) {
        return new RolePrincipalImpl(role);
    }
}
