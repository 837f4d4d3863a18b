/*
 * Checked exception with an optional message, adding nothing beyond Exception itself.
 */
package com.caltarex.proxylet.auth.exceptions;

public class AuthenticationRequiredException extends Exception {

	public AuthenticationRequiredException (){
		super();
	}
	
	public AuthenticationRequiredException (String msg){
		super(msg);
	}
}
