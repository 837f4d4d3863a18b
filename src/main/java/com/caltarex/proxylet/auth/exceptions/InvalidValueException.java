/*
 * Extends Throwable directly, so catch clauses for Exception do not catch it.
 */
package com.caltarex.proxylet.auth.exceptions;

public class InvalidValueException  extends Throwable {

	public InvalidValueException (){
		super();
	}
	
	public InvalidValueException (String msg){
		super(msg);
	}
}
