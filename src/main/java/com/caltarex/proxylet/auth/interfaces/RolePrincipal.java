package com.caltarex.proxylet.auth.interfaces;

import java.io.Serializable;
import java.security.Principal;

/**
 * This interface represents an element in a Subject returned
 * by the Authentication frawework.
 *
 * All authenticators returning principals associated with a role
 * identity should use this interface in order to allow easy extraction
 * of  the roles from a subject.<br>
 * 
 */

public interface RolePrincipal extends Principal, Serializable {

}
