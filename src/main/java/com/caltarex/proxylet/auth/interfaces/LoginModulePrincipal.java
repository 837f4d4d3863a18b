package com.caltarex.proxylet.auth.interfaces;

import java.io.Serializable;
import java.security.Principal;

/**
 * This interface represents a principal specific to a given 
 * LoginModule used during the authentication process.
 * <br>
 * All the AuthProxylet principals authenticated using a LoginModule
 * are added to the final LoginContext with this associated type.
 * This is used  in order to allow easy removal of these principals
 * from the Subject which will be returned by the LoginContext.
 * 
 */

public interface LoginModulePrincipal extends Principal, Serializable {

	
}
