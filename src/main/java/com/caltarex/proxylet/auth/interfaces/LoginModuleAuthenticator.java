package com.caltarex.proxylet.auth.interfaces;

import com.caltarex.proxylet.auth.exceptions.InitException;

import java.util.Map;

/**
 * Common parent of the login/password and CLID authenticators. The options map is passed in once
 * through init(), before any other call. Failures are reported as the checked InitException.
 */
public interface LoginModuleAuthenticator {
	
	/**
	 * Invoked before any call to any other method of this generic interface.
	 * 
	 * Is used to inject the LoginModuleName used in this configuration entry and
	 * all the corresponding options if any
	 * @throws InitException 
	 */
	public void init(Map options) throws InitException;

}
