package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.interfaces.IdentityPrincipal;

/**
 * Implementation of a login principal.
 *
 */
public class LoginPrincipal implements IdentityPrincipal
{

	public static final String TYPE = "LOGIN";
	
	private String login = null;
	
	public LoginPrincipal(String login) {
		this.login = login;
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
		if (!(o instanceof LoginPrincipal))
			return false;		
		return login.equals(((LoginPrincipal) o).getName());
	}
	
	/**
	 * Returns the type of this identity.
	 *
	 * @return the type of this IdentityPrincipal.
	 */
	public String getType()
	{
		return TYPE;
	}
				
	/**
     * Returns the login of this identity.
     *
     * @return the name of this IdentityPrincipal.
     */
	public String getName()
	{
		return login;
	}

	/**
	 * Returns a string representation of this IdentityPrincipal.
	 *
	 * @return a string representation of this IdentityPrincipal.
	 */
	public String toString() {
		return TYPE + " : " + login;
	}
	
	/**
	 * Returns a hash code for this IdentityPrincipal.
	 *
	 * @return a hash code for this IdentityPrincipal.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
}
