/*
 * Poolable authenticator checked out per request: AuthProxylet acquires one, calls setConfig, then
 * calls the four-argument authenticate, and releases it to the pool before reading the returned
 * AuthenticationStatus.
 */
package com.caltarex.proxylet.auth.interfaces;

import alcatel.tess.hometop.gateways.utils.Recyclable;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.auth.utils.AuthenticationStatus;
import com.caltarex.proxylet.http.HttpRequest;

public interface RecyclableAuthenticator  extends Recyclable{
	
	public AuthenticationStatus authenticate(HttpRequest httpRequest, String physicalConfigName, String appEntry);
	
	public AuthenticationStatus authenticate(HttpRequest httpRequest, String physicalConfigName, String appEntry, String agentId);
	
	public void setConfig(ProxyletConfig config);
	
	public ProxyletConfig getConfig();

}
