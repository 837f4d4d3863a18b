/*
 * Serializable Principal that also reports a type string through getType.
 */
package com.caltarex.proxylet.auth.interfaces;

import java.io.Serializable;
import java.security.Principal;

public interface IdentityPrincipal extends Principal, Serializable {
	
	public String getType();
}
