package com.caltarex.proxylet.auth.interfaces;

import java.util.Set;

/**
 * Interface that must be implemented by any class implementing CLID authentication.
 * A CLID authenticator uses the Calling Line Identification, or apparented strings,
 * in order to authenticate a user in a web application.
 * <p>
 * Particularly, these type of authenticators will be usefull for Wap aplications
 * were the terminal calling line generates automatically the authentication string.
 * 
 */

public interface CLIDAuthenticator extends LoginModuleAuthenticator {

	/**
	 * All three methods are keyed by the same clid string. init() from the parent interface comes
	 * first.
	 */
	public boolean authenticate(String clid);

	public String getUserId(String clid);

	public Set getRoleNames(String clid);

}
