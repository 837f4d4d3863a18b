/*
 * Shared string and number constants for the authentication proxylet, all implicitly public static
 * final as interface fields. AuthProxylet reads the session keys AUTH_CONTEXT, ORIGINAL_REQUEST
 * and AUTH_CONFIG_ENTRY. It detects a form login by comparing SECURITY_CHECK_PARAM with
 * SECURITY_CHECK_PARAM_VALUE, and it loads its authenticator class name through
 * AUTHENTICATOR_CLASSNAME_ENTRY under AUTH_MODULE_ID. Literal String and int fields are
 * compile-time constants inlined into callers. The Class and String.valueOf fields are set when
 * the interface is initialized, which constructs one instance of each principals class.
 */
package com.caltarex.proxylet.auth.interfaces;

import com.caltarex.proxylet.auth.utils.IdentityPrincipals;
import com.caltarex.proxylet.auth.utils.LoginModulePrincipals;
import com.caltarex.proxylet.auth.utils.RolePrincipals;

public interface AuthConstants {

	// Constants related to sessions attributes	
	public static final String ORIGINAL_REQUEST = "nx.auth.utils.OriginalRequest";
	/**
	 * Session key for the AuthContext that AuthProxylet stores after a successful authenticate;
	 * any non-null value makes accept return 0, so that session's later requests bypass this
	 * proxylet.
	 */
	public static final String AUTH_CONTEXT = "nx.auth.utils.AuthContext";
	public static final String AUTHENTICATION_TOKEN = "nx_auth_token";
	/**
	 * Session key read as a String in doRequest; its value, possibly null, reaches the
	 * authenticator as the physicalConfigName argument.
	 */
	public static final String AUTH_CONFIG_ENTRY = "nx_auth_config_entry";
	
	// Constants related to the parameters used by the login modules.
	public final static int FIRST_MATCH_MODE = 0;
	
	public final static int RESTRICTIVE_MODE = 1;
	
	public final static int PERMISSIVE_MODE = 2;
	
	/**
	 * Text forms of modes 0, 1 and 2; String.equals against them is case-sensitive, so
	 * "firstmatch" would not match.
	 */
	public final static String STR_FIRST_MATCH_MODE = "firstMatch";
	
	public final static String STR_RESTRICTIVE_MODE = "restrictive";
	
	public final static String STR_PERMISSIVE_MODE = "permissive";

	// Constants related to the login modules principals.
	public final static Class ROLE_PRINCIPALS = new RolePrincipals().getClass();
	
	/**
	 * Like ROLE_PRINCIPALS, found by constructing an instance during interface initialization, so
	 * those constructors run the first time any non-literal field here is read.
	 */
	public final static Class IDENTITY_PRINCIPALS = new IdentityPrincipals().getClass();
	
	public final static Class LOGIN_MODULE_PRINCIPALS = new LoginModulePrincipals().getClass();
	
	// Constants related to HTTP API
	public final static int HTTP_REDIRECT_STATUS = 302;
	// constants related to the request saved in session
	public final static String SAVE_REQUEST = "nx.auth.utils.SaveRequest";
	
	// Default authentication configuration entry name
	public final static String DEFAULT_AUTH_CONFIG_ENTRY = "other";
	
	// Delimiters for the property value
	public final static String SHARP_DELIM = "##";
	public final static String COLON_DELIM = "::";
	public final static String TYPE_ELEMENT = "type=";
	public final static String VALUE_ELEMENT = "value=";
	
	// Types, for the matching rules			
	public final static char TYPE_ROLE_PRINCIPAL = 'a';
	
	// Proxylet attributes
	public final static String AUTH_CONFIG_ATTRIBUTE = "auth_config";	
	/**
	 * AuthProxylet.init reads this parameter and passes it as the agentId argument of each
	 * authenticate call.
	 */
	public final static String AGENT_ID_ATTRIBUTE = "application.id";	
	public final static String AUTH_MODULE_NAME = "Auth";
	// "stop processing" attribute
	public final static String STOP_PROCESSING_ATTRIBUTE = "stop_processing";
	
	// form auth parameters
	public final static String SECURITY_CHECK_PARAM = "security_check";
	/**
	 * A request counts as a form login only when its security_check parameter equals "nx" exactly;
	 * accept then returns 7 unless the session already has an AUTH_CONTEXT, otherwise 0.
	 */
	public final static String SECURITY_CHECK_PARAM_VALUE = "nx";	
	
	// auth method
	public final static String AUTH_METHOD_ATTRIBUTE = "nx.auth.Method";
	public final static String AUTH_METHOD_OPTION = "auth_method";
	public final static String BASIC_AUTH = "basic_auth";
	public final static String DIGEST_AUTH = "digest_auth";
	public final static String FORM_AUTH = "form_auth";
	public final static String PROXY_AUTH = "proxy_auth";
	public final static String CLIENT_CERT_AUTH = "client_cert_auth";

	
	// HTTP Proxy Authentication usual values/headers
	public final static int HTTP_PROXY_UNAUTHORIZED = 407;	
	/**
	 * Per HTTP, a 407 reply carries a Proxy-Authenticate challenge and the client answers with
	 * Proxy-Authorization; 401 pairs with WWW-Authenticate and Authorization the same way.
	 */
	public final static String PROXY_AUTHORIZATION_HEADER = "Proxy-Authorization";	
	public final static String PROXY_AUTHENTICATE_HEADER = "Proxy-Authenticate";
	
	// HTTP Authentication usual values/headers
	public final static int HTTP_UNAUTHORIZED = 401;	
	public final static String AUTHORIZATION_HEADER = "Authorization";	
	public final static String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";
	
	//	usual strings
	public final static String BASIC_HEADER = "Basic ";	
	/**
	 * Both prefixes end in a space, so substring(BASIC_HEADER.length()) of a Basic Authorization
	 * value leaves just the credentials.
	 */
	public final static String DIGEST_HEADER = "Digest ";
	public final static String AUTH_REALM = "auth_realm";	
	
	public final static int DB_AUTH_ID = 60;	
	/**
	 * Evaluates to "60"; being a method call rather than a literal, it is read at run time, and
	 * its first use initializes this interface.
	 */
	public final static String AUTH_MODULE_ID = String.valueOf(AuthConstants.DB_AUTH_ID);
	// entries for DBAResources
	public final static boolean DEFAULT_USE_CACHE_OPTION_VALUE = false;
	public final static String USE_CACHE_OPTION_NAME = "useCache";
	public final static String LOGIN_MODULE_NAME_OPTION = "loginModuleGroup";
	public final static String AUTH_CONFIG_PREFIX = String.valueOf(0);	
	
	// entry for the ldap library
	public final static String DBASE_MAX_PERS_LIFE_ENTRY = "auth.cache.maxPersLife";
	/**
	 * AuthProxylet.init fetches this entry's bytes under AUTH_MODULE_ID and decodes them with the
	 * platform charset into a class name. It builds the static ObjectPool from that name only
	 * while the pool is null. A null result or a ConfigException becomes a ProxyletException.
	 */
	public final static String AUTHENTICATOR_CLASSNAME_ENTRY = "auth.authenticator.classname";	
	public final static String LDAP_AUTHENTICATOR_CLASSNAME_ENTRY = "auth.ldapLoginPasswordAuthenticator.classname";	
	public final static String CLID_AUTHENTICATOR_CLASSNAME_ENTRY = "auth.clidAuthenticator.classname";
	
	// Resource directory 
	public final static String AC_AUTH_CONFIG_DIRECTORY = "acauth/";	
	/**
	 * Directory names end in '/', so plain concatenation forms a path: AC_AUTH_DTD_DIRECTORY +
	 * "authentication.dtd" gives "acauthDTDs/authentication.dtd".
	 */
	public final static String AUTH_CONFIG_DIRECTORY = "authxml/";
	public final static String RESOURCE_DIRECTORY = "resource/";
	public final static String AC_AUTH_DTD_DIRECTORY = "acauthDTDs/";
	public final static String ENV_VAR_PROP_FILE = "environment.properties";	
	public final static String INSTALL_DIR_PROP = "environment.INSTALL_DIR";		
	// agent ids
	public final static String HTTP_AGENT_ID = "258";
	public final static String HTTP_AGENT_NAME = "Http Agent";	
	public final static String WAP_AGENT_ID = "256"; 
	public final static String WAP_AGENT_NAME = "Wap Agent";	
	public final static String CALLOUT_AGENT_ID = "267"; 
	public final static String CALLOUT_AGENT_NAME = "CalloutAgent";	
	public final static String SIP_AGENT_ID = "268";
	public final static String SIP_AGENT_NAME = "SipAgent";	
	
	/*
	 * Constants used in the AuthFileResources (LdapDBAResources + DbaseDBAResources)
	 */
	// Xml File Doctype
	public final static String AUTHENTICATION_DTD_HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
	"<!DOCTYPE authentication PUBLIC \"-//CALTAREX//DTD AUTHENTICATION 1.1//EN\" \"http://www.vendor.example\">";
		
		/*
		 * config entries used by the auth proxylet
		 */			
		// user config entries related to the ldapLoginPassword authenticator
		public final static String CNF_AUTH_LDAP_USER_ID_ATTRIBUTE = "Ldap_User_Id_Attribute";
		public final static String CNF_AUTH_LDAP_USER_CLID_ATTRIBUTE = "Ldap_User_CLID_Attribute";
		public final static String CNF_AUTH_LDAP_USER_PASSWORD_ATTRIBUTE = "Ldap_User_Password_Attribute";
		public final static String CNF_AUTH_LDAP_USER_ROLES_ATTRIBUTE = "Ldap_User_Roles_Attribute";
		public final static String CNF_AUTH_LDAP_GROUP_NAME_ATTRIBUTE = "Ldap_Group_Name_Attribute";
		public final static String CNF_AUTH_LDAP_USER_SEARCHBASE = "Ldap_User_Search_Base";
		public final static String CNF_AUTH_LDAP_GROUPS_SEARCHBASE = "Ldap_Groups_Search_Base";
		public final static String CNF_AUTH_LDAP_USER_FILTER = "Ldap_User_Filter";
		public final static String CNF_AUTH_LDAP_USER_GROUPS_FILTER = "Ldap_User_Groups_Filter";
		public final static String CNF_AUTH_LDAP_INITCTX = "Ldap_Init_Context";
		public final static String CNF_AUTH_LDAP_URL = "Ldap_URL";
		public final static String CNF_AUTH_LDAP_ROOTDN = "Ldap_Root_DN";
		public final static String CNF_AUTH_LDAP_ROOTPWD = "Ldap_Root_Password";
		
		// JNDI name for initial ldap context
		public final static String CNF_AUTH_LDAP_CTXINIT_ENTRY = "auth.ldap.ldapInitCtx";

		// keywords used in filter replacement
		public final static String USER_LOGIN_KEY = "$(USER_LOGIN)";
		/**
		 * Keywords are written as $(NAME); '$' and '(' are regex metacharacters, so String.replace
		 * substitutes them literally while String.replaceAll would need them quoted.
		 */
		public final static String USER_CLID_KEY = "$(USER_CLID)";
		public final static String USER_ID_KEY = "$(USER_ID)";
		
		// authenticator name defined in login-module options
		public final static String AUTHENTICATOR_OPTION_NAME = "authenticator_classname";
		// Flag in request or session
		public final static String FIRSTPAGE_DISPLAYED = "nx.auth.firstpageDisplayed";
		public final static String SAVE_USER_IN_CACHE = "nx.auth.saveUserInCache";

}
