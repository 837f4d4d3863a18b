/*
 * Element and entry names for the authentication XML documents and login-module tables, plus the
 * identifiers for locating their DTD. PUBLIC_ID_AUTHENTICATION is the same public id written into
 * AuthConstants.AUTHENTICATION_DTD_HEADER. DTD_AUTHENTICATION resolves to
 * "acauthDTDs/authentication.dtd" by joining AC_AUTH_DTD_DIRECTORY with the file name. It is still
 * a compile-time constant, since it concatenates two constant strings.
 */
package com.caltarex.proxylet.auth.interfaces;

public interface AuthXMLConstants {
	
	// used in the authentication dtd
	// Public Id
	public final static String PUBLIC_ID_AUTHENTICATION = "-//CALTAREX//DTD AUTHENTICATION 1.1//EN";
	// DTD URI
	public final static String DTD_AUTHENTICATION = AuthConstants.AC_AUTH_DTD_DIRECTORY + "authentication.dtd";
		
	// tag names and entries in the login-module-def table
	public final static String AUTHENTICATION = "authentication";
	public final static String LOGIN_MODULE = "login-module";
	public final static String LOGIN_MODULE_DEF = "login-module-def";
	public final static String NAME = "name";	
	public final static String CLASSNAME = "classname";
	public final static String TYPE = "type";
	
	// tag names and entries in the authentication-global-config table
	public final static String AUTH_GLOBAL_CONFIG = "authentication-global-config";
		
	// tag names and entries for the authentication-config table
	public final static String AUTHENTICATION_CONFIG = "authentication-config";
	public final static String CONFIG_NAME = "config-name";
	public final static String LOGIN_MODULE_CONFIG = "login-module-config";
	public final static String LOGIN_MODULE_NAME = "login-module-name";
	/**
	 * Value kept as the literal "invokation-order"; any name comparison against it is exact.
	 */
	public final static String INVOKATION_ORDER = "invokation-order";
	public final static String CONTROL_FLAG = "control-flag";
	public final static String PARAMETER = "parameter";
	public final static String PARAMETER_NAME = "parameter-name";
	public final static String PARAMETER_VALUE = "parameter-value";
	
	// new tag section for the new login-module table
	public final static String DEFAULT_AUTH_CONFIG = "default-auth-config";
	public final static String PARAMETERS_DEF = "parameters-def";
	/**
	 * Parameter kinds in this tag section; each is a distinct exact tag name.
	 */
	public final static String BOOLEAN_PARAMETER = "boolean-parameter";
	public final static String INTEGER_PARAMETER = "integer-parameter";
	public final static String SELECT_PARAMETER = "select-parameter";
	public final static String STRING_PARAMETER = "string-parameter";
	
	public final static String PARAM_NAME = "param-name";
	public final static String PARAM_DEFAULT_VALUE = "param-default-value";
	public final static String PARAM_HELP = "param-help";
	public final static String MIN_VALUE = "min-value";
	public final static String MAX_VALUE = "max-value";
	
	public final static String PARAM_POSSIBLE_VALUE = "param-possible-value";
		
}
