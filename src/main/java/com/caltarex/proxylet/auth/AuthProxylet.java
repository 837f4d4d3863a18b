package com.caltarex.proxylet.auth;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.acauth.utils.Utils;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;
import com.caltarex.proxylet.auth.interfaces.RecyclableAuthenticator;
import com.caltarex.proxylet.auth.utils.AuthContext;
import com.caltarex.proxylet.auth.utils.AuthenticationStatus;
import com.caltarex.proxylet.auth.utils.OriginalRequest;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.BufferedHttpRequestProxylet;
import com.caltarex.proxylet.http.HttpCookie;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.proxylet.http.HttpURL;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.LoginContext;

/**
 * Intercepts form-login submissions (security_check=nx) from sessions that hold no AuthContext
 * yet. It authenticates the user, stores an AuthContext on success, then rewrites the request back
 * to the one saved before the login form.
 */
public class AuthProxylet
		implements
			BufferedHttpRequestProxylet,
			ProxyletConfigListener
{

	protected final static String PROXY_INFO = "AuthProxylet V1.0";
	protected final static String MENU_PAGE_PROPERTY = "menu_page";

	/**
	 * Shared by every instance of this class. It is built only by the first successful init(), and
	 * reset() clears it so the next init() builds it again.
	 */
	protected static ObjectPool authenticatorPool = null;

	protected HttpURL menuPage = null;
	protected String authConfigName = null;
	protected String agentID = null;
	protected ProxyletConfig pxConfig = null;

	public AuthProxylet() {
		if (Logger.isEnabled(3)) {
			debug("AuthProxylet::constructor: new AccessProxylet instance created");
		}
	}

	/* 
	 * Receive proxylet config event.
	 * see ProxyletConfigListener
	 */
	public void configEvent(ProxyletConfigEvent event) throws ProxyletException {
		// Runs the whole init() again. An existing authenticator pool is kept, so a changed
		// authenticator classname takes effect only after reset().
		this.init(event.getProxyletConfig());
	}

	/*
	 * Reset all components of the AuthProxylet
	 */
	protected void reset() {
		authenticatorPool = null;
		menuPage = null;
	}

	/* 
	 * This method is called by the agent just after the prolog of an
	 * http request as been parsed.
	 * see BufferedHttpRequestProxylet
	 */
	public int accept(HttpRequestProlog prolog, HttpHeaders headers) {
		// Only unauthenticated form-login submissions are buffered and handed to doRequest();
		// every other request is left to other proxylets.
		if (this.isAuthenticationRequest(prolog)) {
			// buffered, optional
			return 7;
		}
		// unconcerned
		return 0;
	}

	/* 
	 * Used to get the proxy version.
	 * see Proxylet interface
	 */
	public String getProxyletInfo() {
		return PROXY_INFO;
	}

	private boolean isAuthenticationRequest(HttpRequestProlog prolog) {
		// A session that already holds an AuthContext is never authenticated again, even when
		// security_check=nx is present.
		if (!isUserAlreadyAuthenticated(prolog) && isFormAuthRequest(prolog)) {
			return true;
		}
		return false;
	}

	private static boolean isFormAuthRequest(HttpRequestProlog prolog) {
		// The constant is the receiver, so a missing parameter (null) gives false rather than an
		// exception.
		if (AuthConstants.SECURITY_CHECK_PARAM_VALUE
				.equals(prolog
						.getParameter(AuthConstants.SECURITY_CHECK_PARAM))) {
			return true;
		}

		return false;
	}

	private static boolean isUserAlreadyAuthenticated(HttpRequestProlog prolog) {
		// Any non-null value under AUTH_CONTEXT counts as logged in; its contents are not
		// examined.
		if (prolog.getSession().getAttribute(AuthConstants.AUTH_CONTEXT) != null) {
			return true;
		}
		return false;
	}

	/* 
	 * This method is called by the agent during the initialization
	 * of the proxy.
	 * We use it to retrieve the info relative to the http authentication
	 * configuration used in the current application and other
	 * initialization actions.
	 * see Proxylet interface
	 */
	public void init(ProxyletConfig config) throws ProxyletException {

		if (Logger.isEnabled(3)) {
			debug("Init authProxylet");
		}

		// We save the proxylet config.
		pxConfig = config;

		// retrieve the menu page URL
		try {
			// The menu_page parameter must be a valid URL, otherwise init() fails.
			this.menuPage = new HttpURL(config
					.getStringParameter(AuthProxylet.MENU_PAGE_PROPERTY));
		} catch (MalformedURLException e) {
			throw new ProxyletException("Invalid URL for the menu page");
		}
		// retrieve the HttpAuthConfig name
		this.authConfigName = config.getProxyletContext()
				.getProxyletContextName();

		// retrieve the agent Id
		this.agentID = config
				.getStringParameter(AuthConstants.AGENT_ID_ATTRIBUTE);

		// instanciate the authenticator
		String authenticatorClassname = null;
		try {
			// The authenticator classname comes from the config database entry of module id "60".
			// A missing entry and a ConfigException both end init() with a ProxyletException.
			byte[] bResult = Utils
					.getConfigEntryAsByte(
							AuthConstants.AUTHENTICATOR_CLASSNAME_ENTRY,
							AuthConstants.AUTH_MODULE_ID);
			if (bResult == null) {
				throw new ProxyletException(
						"Cannot retrieve authenticator classname from the database");
			}
			authenticatorClassname = new String(bResult);
		} catch (ConfigException e) {
			throw new ProxyletException(
					"Config exception: cannot retrieve authenticator classname from the database");
		}

		// The classname is only used when the shared pool does not exist yet.
		if (authenticatorPool == null) {
			try {
				authenticatorPool = new ObjectPool(Class
						.forName(authenticatorClassname));
			} catch (Exception e) {
				if (Logger.isEnabled(1)) {
					warn("init exception : an error occured when trying to instanciate authenticator : "
							+ authenticatorClassname, e);
				}
				throw new ProxyletException(
						"Cannot instanciate authenticator : "
								+ authenticatorClassname);
			}
		}
	}

	/* 
	 * This method is called by the agent with the buffered http request.
	 * see BufferedHttpRequestProxylet
	 */
	public int doRequest(HttpRequest request) throws ProxyletException {
		HttpRequestProlog prolog = request.getProlog();

		if (Logger.isEnabled(10)) {
			pxlet("Received authentication request: " + prolog.getURL());
		}

		// Pooled instances are shared by all proxylet instances, so the config is set again after
		// every acquire.
		RecyclableAuthenticator authenticator = (RecyclableAuthenticator) authenticatorPool
				.acquire();

		// pass the proxylet config to the authenticator
		authenticator.setConfig(this.pxConfig);

		AuthenticationStatus authStatus = null;

		String authConfigEntryName = (String)request.getSession().getAttribute(AuthConstants.AUTH_CONFIG_ENTRY);
		// The session's AUTH_CONFIG_ENTRY goes in as the second argument and the proxylet context
		// name as the third.
		authStatus = authenticator.authenticate(request, authConfigEntryName, this.authConfigName, this.agentID);
		// The authenticator goes back to the pool before the status is examined, so the status
		// must not depend on it afterwards.
		authenticatorPool.release(authenticator);

		if (authStatus.isOK()) {
			if (Logger.isEnabled(10)) {
				pxlet("Authentication succeeded for authentication request: "
						+ prolog.getURL());
			}
			// get the authContext and store it in the session
			AuthProxylet.setAuthContextInSession(prolog, authStatus
					.getLoginContext());
		} else {
			if (Logger.isEnabled(10)) {
				pxlet("Authentication failed for authentication request:"
						+ prolog.getURL());
			}
		}

		// if this is a form auth event then, we just restore the original request
		if (AuthProxylet.isFormAuthRequest(prolog)) {
			// The request is rewritten whether authentication succeeded or failed.
			this.restoreOriginalRequest(prolog);
		}
		// proxylet ok
		return 10001;
	}

	protected void setMenuPage(HttpRequestProlog prolog) {
		// The body is emptied before the content length is recomputed, so the forwarded GET to the
		// menu page carries no form data.
		prolog.getRequest().getBody().clearContent();
		prolog.getRequest().setContentLength();
		prolog.setMethod("GET");
		prolog.setURL(this.menuPage);
	}

	// debug method
	public void printSession(HttpRequest request) {
		// Does nothing unless debug level 3 is enabled.
		if (!Logger.isEnabled(3)) {
			return;
		}

		HttpSession session = request.getSession();
		String name = null;
		Object value = null;

		Enumeration attributeNames = session.getAttributeNames();
		while (attributeNames.hasMoreElements()) {
			name = (String) attributeNames.nextElement();
			value = session.getAttribute(name);
			this.debug("FOUND ATTRIBUTE IN SESSION : name: " + name
					+ " - value : " + value);
		}
	}

	/*
	 * Restore the original request. If the original request is null,
	 * then the menu page is setup as the requested page. 
	 */
	protected void restoreOriginalRequest(HttpRequestProlog prolog) {
		// Everything from the login submission is replaced: body, all headers and URL. Saved
		// cookies are added only after removeHeaders(), so that call cannot drop them. With no
		// saved request, the menu page is used instead.
		OriginalRequest origRequest = (OriginalRequest) prolog.getSession()
				.getAttribute(AuthConstants.ORIGINAL_REQUEST);
		if (origRequest == null) {
			if (Logger.isEnabled(1)) {
				warn("restoreOriginalRequest: cannot retrieve original request. Redirecting to menu page");
			}
			this.setMenuPage(prolog);
			return;
		}
		// reset body
		prolog.getRequest().getBody().clearContent();
		
		// A null saved body leaves the request with an empty body.
		if (origRequest.getBodyContent() != null) {
			prolog.getRequest().getBody().setContent(
					origRequest.getBodyContent());
		}

		// restore headers
		Map headers = origRequest.getHeaders();
		HttpHeaders requestHeaders = prolog.getRequest().getHeaders();
		// delete old headers
		requestHeaders.removeHeaders();
		if (headers != null) {
			Set headersNameOnly = headers.keySet();
			Iterator it = headersNameOnly.iterator();
			String currentKey = null;
			// The loop is bounded by the key count and reads each key once. Each header name maps
			// to a single String value.
			for (int i = 0; i < headersNameOnly.size(); i++) {
				currentKey = (String) it.next();
				requestHeaders.addHeader(currentKey, (String) headers
						.get(currentKey));
			}
		}

		// restore cookies
		Map cookies = origRequest.getCookies();
		if (cookies != null) {
			Set cookiesNameOnly = cookies.keySet();
			Iterator it = cookiesNameOnly.iterator();
			HttpCookie currentCookie = null;
			for (int i = 0; i < cookiesNameOnly.size(); i++) {
				currentCookie = (HttpCookie) cookies.get(it.next());
				requestHeaders.addCookie(currentCookie);
			}
		}

		// A saved request without a URL falls back to the menu page.
		if (origRequest.getURL() != null) {
			prolog.setURL(origRequest.getURL());
		} else {
			prolog.setURL(this.menuPage);
		}

		// A saved request without a method falls back to GET.
		if (origRequest.getMethod() != null) {
			prolog.setMethod(origRequest.getMethod());
		} else {
			prolog.setMethod("GET");
		}
	}

	/* 
	 * This method is called when the proxy is stopped. It is used to release
	 * any resource locked by the proxylet.
	 * see Proxylet interface
	 */
	public void destroy() {
	}

	// Store the auth Context in the session
	protected static void setAuthContextInSession(HttpRequestProlog prolog,
			LoginContext loginContext) {
		prolog.getSession().setAttribute(AuthConstants.AUTH_CONTEXT,
				new AuthContext(loginContext));
	}

	// *************************************************************************
	// Debug related methods
	// *************************************************************************

	protected void debug(String msg) {
		// Levels in use: 0 error, 1 warn, 3 debug, 10 proxylet trace. Callers test
		// Logger.isEnabled with the same level before building messages.
		Logger.log(this, 3, "Auth - AuthProxylet::" + msg);
	}

	protected void warn(String msg) {
		Logger.log(this, 1, "Auth - AuthProxylet::" + msg);
	}

	protected void error(String msg) {
		Logger.log(this, 0, "Auth - AuthProxylet::" + msg);
	}

	protected void warn(String msg, Exception e) {
		Logger.log(this, 1, "Auth - AuthProxylet::" + msg, e);
	}

	protected void pxlet(String msg) {
		Logger.log(this, 10, "Auth - AuthProxylet::" + msg);
	}

}
