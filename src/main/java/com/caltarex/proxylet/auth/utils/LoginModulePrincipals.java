/*
 * Groups login module principals under one Principal whose name is always the constant
 * "LoginModulePrincipals"; the HashSet drops entries equal to one already held, and
 * getLoginModules returns that set itself, so callers' changes show here.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.interfaces.LoginModulePrincipal;

import java.io.Serializable;
import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

public class LoginModulePrincipals implements Principal, Serializable {

	private static final String NAME = "LoginModulePrincipals";

	Set loginModules = new HashSet();
	
	public void addLoginModule(LoginModulePrincipal loginModule) {
		loginModules.add(loginModule);
	}

	public Set getLoginModules() {
		return loginModules;
	}

	public java.lang.String getName() {
		return NAME;
	}

    public String toString() {
        return NAME + ": " + loginModules;
    }

}
