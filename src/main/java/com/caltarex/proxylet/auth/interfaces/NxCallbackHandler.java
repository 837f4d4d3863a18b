/*
 * JAAS CallbackHandler extended with setters for the current HttpRequest and the ProxyletConfig.
 */
package com.caltarex.proxylet.auth.interfaces;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.http.HttpRequest;

import javax.security.auth.callback.CallbackHandler;

public interface NxCallbackHandler extends CallbackHandler {

	public void setRequest (HttpRequest request);
	
	public void setConfig (ProxyletConfig config);
}
