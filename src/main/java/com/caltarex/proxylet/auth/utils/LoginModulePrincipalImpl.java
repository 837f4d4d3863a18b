package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.interfaces.LoginModulePrincipal;

public class LoginModulePrincipalImpl implements LoginModulePrincipal {

	protected String loginModuleName = null;
	
	public LoginModulePrincipalImpl(String name) {
		loginModuleName = name;
	}

	/**
	 * Compares this principal to the specified object.
	 * Returns true if the object passed in matches the principal represented by the implementation of this interface.
	 *
	 * @param o object to compare to.
	 *
     * @return true if the Object passed in matches the principal
     * represented by the implementation of this interface.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof LoginModulePrincipal))
			return false;		
		return loginModuleName.equals(((LoginModulePrincipal) o).getName());
	}
				
	/**
     * Returns the login module name.
     *
     * @return the name of this LoginModulePrincipal.
     */
	public String getName()
	{
		return loginModuleName;
	}

	/**
	 * Returns a string representation of this LoginModulePrincipal.
	 *
	 * @return a string representation of this LoginModulePrincipal.
	 */
	public String toString() {
		return "LoginModule : " + loginModuleName;
	}
	
	/**
	 * Returns a hash code for this LoginModulePrincipal.
	 *
	 * @return a hash code for this LoginModulePrincipal.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
	
}
