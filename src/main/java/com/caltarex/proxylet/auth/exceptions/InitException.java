/*
 * Checked exception with an optional message, declared by LoginModuleAuthenticator.init.
 */
package com.caltarex.proxylet.auth.exceptions;

public class InitException extends Exception {

	public InitException (){
		super();
	}
	
	public InitException (String msg){
		super(msg);
	}
}
