/*
 * Decides what happens to each HTTP request by checking it against access rules loaded from this
 * agent's XML access-control configuration. A request can pass unchanged, be rewritten to another
 * URL, be redirected, or be met with an authentication challenge. init sets agentID, loads the
 * access rules, reads stop_processing, builds the authenticator pool and only then registers with
 * ConfigMonitor. After that, acConfigChanged reloads the rules when the event names this agent,
 * and destroy unregisters. doRequestHeaders reads the rule fields that a reload may replace at any
 * time. doRequestBody finishes the request snapshot that saveRequest starts when authentication is
 * needed.
 */
package com.caltarex.proxylet.ac;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.ac.constraints.AccessConstraintResult;
import com.caltarex.proxylet.ac.constraints.AccessConstraintWrapper;
import com.caltarex.proxylet.ac.interfaces.AccessConfigListener;
import com.caltarex.proxylet.ac.utils.AccessControlConfig;
import com.caltarex.proxylet.ac.xml.AccessControlParser;
import com.caltarex.proxylet.acauth.utils.ConfigMonitor;
import com.caltarex.proxylet.acauth.utils.Utils;
import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;
import com.caltarex.proxylet.auth.interfaces.RecyclableAuthenticator;
import com.caltarex.proxylet.auth.utils.AuthContext;
import com.caltarex.proxylet.auth.utils.AuthenticationStatus;
import com.caltarex.proxylet.auth.utils.MD5Helper;
import com.caltarex.proxylet.auth.utils.OriginalRequest;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.proxylet.http.HttpURL;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginContext;

/**
 * One instance handles requests and also listens for proxylet config events and access-config
 * changes, so those callbacks replace state that running requests read.
 */
public class AccessProxylet implements StreamedHttpRequestProxylet,
		ProxyletConfigListener, AccessConfigListener {

	protected ProxyletConfig pxConfig = null;
	/**
	 * Order matters: doRequestHeaders applies these in array order and lets the first one that
	 * decides win. Null means no rules are loaded, and then every request passes.
	 */
	protected AccessConstraintWrapper[] accessConstraints = null;
	/**
	 * isSpecialURL compares the full request URL with each entry using exact string equality. A
	 * matching request skips every constraint, so the auth, deny and error pages stay reachable.
	 */
	protected String[] authURLs = null;
	protected String[] denyURLs = null;
	protected String[] errorURLs = null;
	
	/**
	 * saveRequest stores under this key and doRequestBody reads the same literal string, so the
	 * two must stay equal.
	 */
	protected static final String ORIGINAL_REQUEST = "nx.auth.utils.OriginalRequest";
	protected static final String ACCESS_MODE = "mode";
	protected static final String PROXY_INFO = "AccessProxylet V1.0";
	
	/**
	 * Used when neither the rule result nor the constraint gives a deny URL. It is also the
	 * redirect target when no constraint decides a request in first-match mode.
	 */
	protected URL DEFAULT_ACCESS_DENIED_URL = null;
	protected URL DEFAULT_AUTHENTICATION_URL = null;
	/**
	 * redirectTo rewrites the request to this URL when its target is null or malformed.
	 */
	protected URL DEFAULT_ERROR_URL = null;
	protected URL DEFAULT_FIRST_PAGE_URL = null;
    /**
     * Until access data is loaded, RESTRICTIVE_MODE lets every request through.
     */
    protected int mode=AuthConstants.RESTRICTIVE_MODE;

    /**
     * Read once per init. In redirectTo it selects 10004 instead of 10003 after an in-place
     * rewrite.
     */
    protected boolean stopProcessing = false;

    /**
     * Built only on the first init. Later calls to init keep this pool even if the configured
     * authenticator class name has changed.
     */
    protected ObjectPool authenticatorPool = null;

    protected String authConfigName = null;
    protected String acConfigName = null;
    protected String realmName = null;

    /**
     * The ConfigMonitor singleton. init adds this instance as a listener and destroy removes it,
     * so destroy assumes init has run.
     */
    private ConfigMonitor configMonitor = null;
    protected String agentID = null;
    
    /**
     * Clears every loaded rule field except mode. Afterwards doRequestHeaders sees a null
     * constraint array and lets each request through.
     */
    protected void resetAccessData(){
    	accessConstraints = null;
    	authURLs = null;
    	denyURLs = null;
    	errorURLs = null;
    	DEFAULT_ACCESS_DENIED_URL = null;
    	DEFAULT_AUTHENTICATION_URL = null;
    	DEFAULT_ERROR_URL = null;
    	DEFAULT_FIRST_PAGE_URL = null;
    }
    
    
    /**
     * Runs the full init again with the new config. That reloads the access data, keeps the
     * existing authenticator pool and calls addListener again.
     */
    public void configEvent(ProxyletConfigEvent event)
		throws ProxyletException
	{
		init(event.getProxyletConfig());
		
		return;
	}
    public AccessProxylet() {
        if (Logger.isEnabled(3)) {
        	debug("constructor: new AccessProxylet instance created");
        }
    }

    /**
     * Returns 3 once the session holds the AuthContext attribute that setAuthContextInSession
     * writes after a successful authentication, and 7 otherwise.
     */
    public int accept(HttpRequestProlog prolog, HttpHeaders headers) {
        HttpSession session = prolog.getSession();
        if (session.getAttribute("nx.auth.utils.AuthContext") != null)
            return 3;
        return 7;
    }
    
    public String getProxyletInfo() {
        return PROXY_INFO;
    }

	public String getAcConfigName() {
		return this.acConfigName;
	}
	
	public String getAgentID() {
		return this.agentID;
	}
    public String getID() {
        // The decimal text of this instance's hashCode.
        return String.valueOf(this.hashCode());
    }


	/**
	 * Filters by agentID, which init sets, and not by acConfigName. A change for a different agent
	 * is only logged.
	 */
	public void acConfigChanged(String configName) {
		if (Logger.isEnabled(3))
			debug("HANDLE PROPERTY CHANGED");
		
		if(!this.agentID.equals(configName)){
			if (Logger.isEnabled(3))
				debug("Received config changed event but for a different agent: " + configName);
			return;
		}
		// loadAccessData replaces each field only once the new configuration is parsed, so
		// requests keep the old rules while it loads. If it throws, the old rules stay and the
		// exception reaches the caller.
		loadAccessData();
	}
	/**
	 * Fetches the XML bytes for acConfigName and agentID, parses them, then copies each list into
	 * an array field. Both catch branches log the failure and rethrow a RuntimeException that
	 * carries only the message. initAccessData turns that back into a ProxyletException.
	 */
	private void loadAccessData(){
		if(null == this.acConfigName){
			if (Logger.isEnabled(3))
	            debug("Auth - Access config name is null. Cannot load access constraints.");
			return;
		}
		try {
			AccessControlParser parser = new AccessControlParser();
			AccessControlConfig accessControlConfig = parser.parse(XMLUtils.getAccessControlConfigAsByte(acConfigName,this.agentID));
			List list = accessControlConfig.getAccessConstraints();
			// A null list sets the matching field to null.
			this.accessConstraints = list == null ? null : (AccessConstraintWrapper[]) list.toArray(new AccessConstraintWrapper[0]);
			
			List authList = accessControlConfig.getAuthURLs();
			this.authURLs = authList == null ? null : (String[]) authList.toArray(new String[0]); 
			List denyList = accessControlConfig.getDenyURLs();
			this.denyURLs = denyList == null ? null : (String[]) denyList.toArray(new String[0]);
			List errorList = accessControlConfig.getErrorURLs();
			this.errorURLs = errorList == null ? null : (String[]) errorList.toArray(new String[0]);
			this.mode = accessControlConfig.getMode();
			this.DEFAULT_ACCESS_DENIED_URL = accessControlConfig.getDefaultDenyURL();
			this.DEFAULT_AUTHENTICATION_URL = accessControlConfig.getDefaultAuthURL();
			this.DEFAULT_ERROR_URL = accessControlConfig.getDefaultErrorURL();
			this.DEFAULT_FIRST_PAGE_URL = accessControlConfig.getDefaultFirstpageURL();
		} catch (ConfigException e) {
			if (Logger.isEnabled(1)) {
	            warn("loadAccessConstraints: exception while trying to load access constraints: " , e);
	        }
	        throw new RuntimeException(e.getMessage());			
		} catch (Exception e) {
			if (Logger.isEnabled(1)) {
	            warn("loadAccessConstraints: exception while trying to load access constraints: " , e);
	        }
	        throw new RuntimeException(e.getMessage());
		}
	}
    // configuration methods
    public void init(ProxyletConfig config) throws ProxyletException {
    	if (Logger.isEnabled(3))
            debug("Initializing begin");
        this.pxConfig = config;
        this.agentID = pxConfig.getStringParameter("application.id");
        // init ACCESS part first
        try {
        	initAccessData(config);
        } catch(ProxyletException e) {
        	throw e;
        }

        this.stopProcessing = config.getBooleanParameter(
                "stop_processing");
        
        // then init AUTHENT part
        try {
            initAuthData(config);
        } catch (ConfigException e) {
            throw new ProxyletException(e.getMessage());
        }

        // Registration happens only after both the access part and the auth part succeed, so a
        // failed init never receives change events.
        configMonitor = ConfigMonitor.getInstance();
        configMonitor.addListener(this);
        if (Logger.isEnabled(3)) {
            logConfig();
            debug("Initialization done");
        }        
    }

    protected void initAccessData(ProxyletConfig config) throws ProxyletException
    {

        // The proxylet context name serves as the access config name. initAuthData uses the same
        // name for authConfigName.
        this.acConfigName = config.getProxyletContext().getProxyletContextName();

        try {
            loadAccessData();
        }
        catch (RuntimeException e) {
            if (Logger.isEnabled(1)) {
                warn("init: exception while trying to load access constraints: " , e);
            }
            throw new ProxyletException(e.getMessage());
        }
        
       
    }
    
    protected void initAuthData(ProxyletConfig config) throws ConfigException, ProxyletException {
        // Without an auth_realm parameter the realm is the context name. For example, context
        // "portal" gives the Basic challenge realm="portal".
        this.realmName = config.getStringParameter("auth_realm", config.getProxyletContext().getProxyletContextName());

        this.authConfigName = config.getProxyletContext().getProxyletContextName();

        // The class name is stored as bytes under the auth module's config entry and is decoded
        // with the platform default charset.
        byte[] b = Utils.getConfigEntryAsByte("auth.authenticator.classname", AuthConstants.AUTH_MODULE_ID);
        if (b == null) {
            throw new ProxyletException("Cannot retrieve authenticator classname from the database");
        }

        String classname = new String(b);
        if (this.authenticatorPool == null) {
            try {
                // The pool hands out instances of this class. doRequestHeaders acquires one for
                // each authentication attempt and releases it afterwards.
                this.authenticatorPool = new ObjectPool(Class.forName(classname));
            } catch (Exception e) {
                if (Logger.isEnabled(1)) {
                    warn("initAuthData exception : an error occured when trying to instanciate authenticator : " + classname);
                }
                // Only the class name reaches the message. init wraps this ConfigException in a
                // ProxyletException.
                throw new ConfigException("Cannot instanciate authenticator : " + classname);
            }
        }
    }

    /**
     * Called from init only when level 3 logging is on. It builds one multi-line message with the
     * default URLs, every constraint and the mode.
     */
    protected void logConfig() {
        StringBuffer acs = new StringBuffer();
        StringBuffer buf = new StringBuffer();
        // The null check in the loop condition makes a missing constraint array log no constraint
        // lines.
        for (int i=0; this.accessConstraints != null && i<this.accessConstraints.length; i++) {
            acs.append("\n\tconstraints : ").append(accessConstraints[i]);
        }
        buf.append("AccessProxylet::init: \n" +
                            "\tdefault denied_URL : ").append(DEFAULT_ACCESS_DENIED_URL).append("\n" +
                            "\tdefault authURL : ").append(DEFAULT_AUTHENTICATION_URL).append("\n" +
                            "\tdefault errorURL : ").append(DEFAULT_ERROR_URL).append("\n" +
                            "\tdefault firstpageURL : ").append(DEFAULT_FIRST_PAGE_URL).append("\n" +
                            "\tconstraints : ").append(acs.toString()).append("\n" +
                            "\tmode : ").append(mode);
        debug(buf.toString());
    }

    public void destroy() {
        configMonitor.removeListener(this);
    }

    // stores the body of a saved request once its last buffer arrives
    public void doRequestBody(HttpBody requestBody, boolean lastBuffer) {
        // The flag is set only by saveRequest, so a body is copied only for a request that was
        // sent to an authentication challenge. The comparison uses reference equality, which works
        // because saveRequest stores the Boolean.TRUE constant itself. Waiting for lastBuffer
        // ensures the whole body is taken.
        if (lastBuffer && requestBody.getRequest().getAttribute("nx.auth.utils.SaveRequest") == Boolean.TRUE) {
            OriginalRequest originalRequest = (OriginalRequest)requestBody.getRequest().getSession().getAttribute("nx.auth.utils.OriginalRequest");
            originalRequest.setBodyContent(requestBody.getContent());
        }
    }

    /**
     * Checks the auth, deny and error lists in that order and stops at the first hit.
     */
    protected boolean isSpecialURL(HttpRequestProlog prolog) {
        String url = prolog.getURL().toString();
        if (isSpecialURL(url, this.authURLs))
            return true;
        if (isSpecialURL(url, this.denyURLs))
            return true;
        return isSpecialURL(url, this.errorURLs);
    }

    protected boolean isSpecialURL(String url, String[] urls) {
        // A null list matches nothing.
        if (urls != null) {
            for (int i=0; i<urls.length; i++) {
                if (url.equals(urls[i]))
                    return true;
            }
        }
        return false;
    }
    
    
    public static void printSession(HttpRequest request)
    {
    	// Returns early unless level 3 is on, so the attributes are not enumerated when nothing
    	// would be logged.
    	if(!Logger.isEnabled(3))
			return;
		HttpSession session = request.getSession();

		staticDebug("Printing SESSION: " + session);
		for(Enumeration e = session.getAttributeNames(); e.hasMoreElements(); )
		{
			String name = (String) e.nextElement();
			Object value = session.getAttribute(name);
			staticDebug("FOUND ATTRIBUTE IN SESSION : name: " + name
					+ " - value : " + value);	
		}

    }
    
    
    
    
    // handle the request
    public int doRequestHeaders(HttpRequestProlog requestProlog, HttpHeaders requestHeaders) throws ProxyletException {
        // A request is decided in one pass over the constraints. Allow returns 10000, deny or
        // replace returns through redirectTo, and a needed authentication either challenges the
        // client or retries the same constraint.
        HttpRequest request = requestProlog.getRequest();
        // One array for the whole request, even when a reload replaces the field meanwhile.
        AccessConstraintWrapper[] accessConstraints = this.accessConstraints;
        //looking for a match in access constraint entry
        if (accessConstraints != null) {
            if (isSpecialURL(requestProlog))
                return 10000;
            // Only FIRST_MATCH_MODE applies constraints. RESTRICTIVE_MODE and PERMISSIVE_MODE, and
            // any other value, let every request through. A null constraint array also lets every
            // request through.
            if(this.mode == AuthConstants.FIRST_MATCH_MODE) {
            	for (int i=0; i<accessConstraints.length; i++) {
            		
            		
                    // match() is compared by identity with Boolean.TRUE, so a null or FALSE result
                    // counts as no match.
                    AccessConstraintResult result = accessConstraints[i].apply(request);
                    if (result.match() == Boolean.TRUE) {
                        if (Logger.isEnabled(10)) {
                            pxlet("Request : " + requestProlog.getURL() + " matches constraint: " + accessConstraints[i]);
                        }
                        
                        if (result.isAccessAllowed() == Boolean.TRUE) {
                        	
                            if (Logger.isEnabled(10)) {
                                pxlet("Access allowed for request: " + requestProlog.getURL());
                            }
                            
                            // The request URL is rewritten in place, not redirected. The session
                            // is then flagged with nx.auth.firstpageDisplayed.
                            if(result.getForceFirstpage()){
                            	HttpURL hurl = result.getFirstpageHttpURL();
                            	if(hurl != null){
                            		requestProlog.setURL(hurl);
                            	}else{
                            		// If building the default first-page HttpURL throws
                            		// MalformedURLException, the exception is swallowed and the
                            		// request keeps its original URL.
                            		try{
                            			requestProlog.setURL(new HttpURL(DEFAULT_FIRST_PAGE_URL));
                            		} catch(MalformedURLException e1){
                            		}
                            	}
                            	pxlet("First user access. Forwarding request to: " + requestProlog.getURL().toString());
                            	requestProlog.getSession().setAttribute("nx.auth.firstpageDisplayed", Boolean.TRUE);
                            	return 10000;
                            }
                            
                            return 10000;
                        } else if (result.isAccessDenied() == Boolean.TRUE) {
                            URL accessDeniedURL = result.getAccessDeniedURL();
                            if (accessDeniedURL == null) {
                                accessDeniedURL = accessConstraints[i].getDenyURL();
                            }
                            if (accessDeniedURL == null) {
                                accessDeniedURL = this.DEFAULT_ACCESS_DENIED_URL;
                            }
                            if (Logger.isEnabled(10)) {
                                pxlet("Access denied for request: " + requestProlog.getURL() + ". Redirecting request to access denied URL : " + accessDeniedURL);
                            }
                            return redirectTo(request, accessDeniedURL);
                        }
                        else if (result.isReplaced() == Boolean.TRUE){
                        	StringBuffer url = new StringBuffer(requestProlog.getURL().toString());
                            String replacePara = result.getOriginalURL().toString();
                        	String replacement = result.getReplaceURL().toString();
                        	
                            Pattern pattern = Pattern.compile(replacePara);
                            Matcher matcher = pattern.matcher(url);
                            StringBuffer sb = new StringBuffer();
                            while (matcher.find()) {
                                matcher.appendReplacement(sb, replacement);
                            }
                            matcher.appendTail(sb);
                            URL replacedURL = null; 
                            try {
								// If the rewritten text is not a valid URL, replacedURL stays null
								// and redirectTo sends the request to DEFAULT_ERROR_URL.
								replacedURL = new URL(sb.toString());
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
                            if (Logger.isEnabled(10)) {
                                pxlet("Access denied for request: " + requestProlog.getURL() + ". Redirecting request to access denied URL : " + replacedURL);
                            }
                            return redirectTo(request, replacedURL);
                        }
                    } else if (result.isAuthRequired() == Boolean.TRUE) {
                        if (Logger.isEnabled(10)) {
                            pxlet("Authentication required for request: " + requestProlog.getURL());
                        }
                        RecyclableAuthenticator authenticator = (RecyclableAuthenticator) this.authenticatorPool.acquire();
                        // Each pooled instance gets the current proxylet config before use,
                        // because it may have served an earlier request.
                        authenticator.setConfig(this.pxConfig);

                        AuthenticationStatus status = null;
                        status = authenticator.authenticate(request, result.getAuthConfigEntry(), this.authConfigName, this.agentID);

                        this.authenticatorPool.release(authenticator);

                        if (status.isOK() == false) {
                            // Stores the request in the session under ORIGINAL_REQUEST and flags
                            // it, so doRequestBody later copies the body into the same snapshot.
                            saveRequest(request);

                            String authConfigEntry = result.getAuthConfigEntry();
                            if (authConfigEntry != null) {
                                // Stored in the session only when the result names a config entry;
                                // a null entry leaves any earlier value in place.
                                request.getSession().setAttribute("nx_auth_config_entry", authConfigEntry);
                            }

                            /*
                             * OK, we need to determine which auth scheme to use
                             */
                            String method = (String) request.getAttribute("nx.auth.Method");
                            // The scheme comes from the request attribute nx.auth.Method. A null
                            // or unrecognised value falls back to form authentication.
                            if (method == null) {
                                return triggerFormAuthentication(request, result, accessConstraints[i]);
                            } else if (method.equals("basic_auth")) {
                                return triggerBasicAuthentication(request);
                            } else if (method.equals("digest_auth")) {
                                return triggerDigestAuthentication(request);
                            } else if (method.equals("proxy_auth")) {
                                return triggerProxyAuthentication(request);
                            } else {
                                return triggerFormAuthentication(request, result, accessConstraints[i]);
                            }
                        } else {
                            // Storing the AuthContext also makes accept return 3 for later
                            // requests in this session.
                            setAuthContextInSession(requestProlog, status.getLoginContext());
                            // run the access rule again now that we have an authid
                            i--;
                        }
                    }
                }
                // Reached when no constraint allowed, denied, replaced or challenged the request.
                return redirectTo(request, this.DEFAULT_ACCESS_DENIED_URL);
            }
            else if(this.mode == AuthConstants.PERMISSIVE_MODE || 
            		this.mode == AuthConstants.RESTRICTIVE_MODE){
            	return 10000;// these modes apply no constraint
            }
        }
        // Reached when no constraints are loaded or when mode is none of the three known
        // constants.
        return 10000;
    }

    
    /**
     * These log helpers add the "Access - AccessProxylet::" prefix and log at a fixed level. The
     * static ones serve static methods such as printSession, which have no instance.
     */
    private static void staticDebug(String path) {
        Logger.log(3, "Access - AccessProxylet::"+path);
    }
    
    private static void staticDebug(String path, Exception e) {
        Logger.log(3, "Access - AccessProxylet::"+path, e);
    }
    private static void staticWarn(String path) {
        Logger.log(1, "Access - AccessProxylet::"+path);
    }
    
    private static void staticWarn(String path, Exception e) {
        Logger.log(1, "Access - AccessProxylet::"+path, e);
    }
    
    /**
     * The instance helpers pass this to Logger along with the prefixed text. debug, warn, error
     * and pxlet each keep one level.
     */
    private void debug(String path) {
        Logger.log(this,3,"Access - AccessProxylet::"+path);
    }
    
    private void debug(String message, Exception e) {
        Logger.log(this, 3, "Access - AccessProxylet::"+message, e);
    }
    
    private void warn(String path) {
        Logger.log(this,1,"Access - AccessProxylet::"+path);
    }
    
    private void warn(String message, Exception e) {
        Logger.log(this, 1, "Access - AccessProxylet::"+message, e);
    }
    
    private void error(String message, Exception e) {
        Logger.log(this,0,"Access - AccessProxylet::"+message,e);
    }
    
    private void error(String path) {
        Logger.log(this,0,"Access - AccessProxylet::"+path);
    }
    
    private void pxlet(String msg) {
        Logger.log(this,10,"Access - AccessProxylet::"+msg);
    }
    
    /**
     * Produces the challenge Digest realm="r", qop="auth", nonce="n", opaque="o". Here n is the
     * nonce MD5Helper makes for the request and o is MD5Helper's encoding of the digest of n.
     */
    protected String generateDigestHeader(HttpRequest request) {
        StringBuffer buf = new StringBuffer();
        String ls1 = MD5Helper.generateNOnce(request);
        // The nonce text becomes bytes in the platform default charset before it is digested.
        byte[] tmp = MD5Helper.digest(ls1.getBytes());
        buf.append("Digest realm=\"").append(this.realmName).append("\", ").append("qop=\"auth\", nonce=\"").append(ls1).append("\", ").append("opaque=\"").append(MD5Helper.encode(tmp)).append("\"");
        return buf.toString();
    }

    /**
     * Sends the same digest challenge as triggerDigestAuthentication, but in Proxy-Authenticate
     * with the proxy status constant. Like the other challenges it returns 10005.
     */
    protected int triggerProxyAuthentication(HttpRequest request) {
        String value = generateDigestHeader(request);
        /*
         * Set expected response headers
         */
        request.getResponse().getHeaders().addHeader("Proxy-Authenticate", value);
        /*
         * Set expected status code
         */
        request.getResponse().getProlog().setStatus(AuthConstants.HTTP_PROXY_UNAUTHORIZED);
        /*
         * And terminate request processing
         */
        return 10005;
    }

    /**
     * With realmName "portal", the header is WWW-Authenticate: Basic realm="portal".
     */
    protected  int triggerBasicAuthentication(HttpRequest request) {
        HttpResponse response = request.getResponse();
        /*
         * Set expected response headers
         */
        response.getHeaders().addHeader("WWW-Authenticate", "Basic realm=\"" + this.realmName + "\"");
        /*
         * Set expected status code
         */
        response.getProlog().setStatus(AuthConstants.HTTP_UNAUTHORIZED);
        /*
         * And terminate request processing
         */
        return 10005;
    }

    protected  int triggerDigestAuthentication(HttpRequest request) {
        String value = generateDigestHeader(request);
        /*
         * Set expected response headers
         */
        request.getResponse().getHeaders().addHeader("WWW-Authenticate", value);
        /*
         * Set expected status code
         */
        request.getResponse().getProlog().setStatus(AuthConstants.HTTP_UNAUTHORIZED);
        /*
         * And terminate request processing
         */
        return 10005;
    }


    /**
     * Fallback chain for the login page: the result's URL first, then the constraint's auth URL,
     * then DEFAULT_AUTHENTICATION_URL. A null result from the chain becomes a redirect to the
     * error URL.
     */
    protected int triggerFormAuthentication(HttpRequest request, AccessConstraintResult result, AccessConstraintWrapper accessConstraints) {
        URL authenticationURL = result.getAuthenticationURL();
        if (authenticationURL == null) {
            authenticationURL = accessConstraints.getAuthURL();
            if (authenticationURL == null) {
                authenticationURL = DEFAULT_AUTHENTICATION_URL;
            }
        }
        return redirectTo(request, authenticationURL);
    }

    protected int saveAndRedirectTo(HttpRequest request, URL newURL) {
        // Saving comes first, so the session already holds the snapshot when the redirect is
        // built.
        saveRequest(request);
        return redirectTo(request, newURL);
    }

    /**
     * If the OriginalRequest constructor throws MalformedURLException, nothing is stored and no
     * flag is set, so doRequestBody skips the body.
     */
    protected void saveRequest(HttpRequest request) {
        HttpSession session = request.getSession();
        try {
            OriginalRequest original = new OriginalRequest(request);
            session.setAttribute(ORIGINAL_REQUEST, original);
            request.setAttribute("nx.auth.utils.SaveRequest", Boolean.TRUE);
        } catch (MalformedURLException e) {
        }
    }
    
    protected int redirectTo(HttpRequest request, URL newURL) {

        try {
            // no target, such as a replaced URL that did not parse: as a malformed one
            if (newURL == null)
                throw new MalformedURLException("no URL");
            if (!request.getProlog().getURL().getProtocol().equals(newURL.getProtocol())) {
            	
                // protocol differs: answer with a client redirect
                request.getResponse().getProlog().setStatus(AuthConstants.HTTP_REDIRECT_STATUS);
                request.getResponse().getHeaders().addHeader("Location", newURL.toString());
                // The page body depends on the request's Accept header, chosen by
                // getRedirectContent.
                request.getResponse().getBody().setContent(getRedirectContent(request, newURL.toString()));
                request.getResponse().setContentLength();
                return 10005;
            }
            request.getProlog().setURL(new HttpURL(newURL));
            // The method becomes GET so a rewritten POST carries no body. The body is cleared at
            // the end to match.
            request.getProlog().setMethod("GET");
            // keep the Host header in line with the new URL
            request.getHeaders().setHeader("Host", newURL.getAuthority());
        } catch (MalformedURLException e) {
            try {
                // Falls back to DEFAULT_ERROR_URL. If that URL also fails, setURL never runs and
                // 10000 is returned with the request URL unchanged.
                request.getProlog().setURL(new HttpURL(DEFAULT_ERROR_URL));
                if (this.stopProcessing) {
                    return 10004;
                }
                return 10003;
            } catch (MalformedURLException foo) {
                return 10000;
            }
        }
        // Reached only on the in-place rewrite path; the client-redirect path returned earlier.
        request.getBody().clearContent();
        if (this.stopProcessing) {
            return 10004;
        }
        return 10003;
    }

    /**
     * Picks WML content when the Accept header contains text/vnd.wap.wml, and HTML otherwise,
     * including when there is no Accept header.
     */
    protected static String getRedirectContent(HttpRequest request, String url) {
        String accept = request.getHeaders().getHeader("Accept");
        if (accept == null) {
            return Utils.getHTMLRedirectContent(url);
        }
        if (accept.indexOf("text/vnd.wap.wml")>=0) {
            return Utils.getWMLRedirectContent(url);
        }
        return Utils.getHTMLRedirectContent(url);
    }

    /**
     * Wraps the login context under the same session key that accept checks.
     */
    protected static void setAuthContextInSession(HttpRequestProlog  requestProlog, LoginContext ctx) {
        requestProlog.getSession().setAttribute("nx.auth.utils.AuthContext", new AuthContext(ctx));
    }
}
