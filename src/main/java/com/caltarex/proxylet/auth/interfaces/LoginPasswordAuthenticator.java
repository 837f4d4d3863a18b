/*
 * Login/password check plus per-login lookups of user id, role names and password;
 * LoginModuleAuthenticator.init comes first.
 */
package com.caltarex.proxylet.auth.interfaces;

import java.util.Set;

public interface LoginPasswordAuthenticator extends LoginModuleAuthenticator {
	
	public boolean authenticate(String login, String password);

	public String getUserId(String login);
	
	public Set getRoleNames(String login);

	public String getPassword(String login);

}
