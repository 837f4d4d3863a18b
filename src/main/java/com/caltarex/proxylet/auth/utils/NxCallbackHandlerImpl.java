/*
 * Callback handler that hands the HTTP request and proxylet config it was given to each
 * NxRequestCallback passed to handle. setRequest and setConfig must run before handle; otherwise
 * the callbacks receive null.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.auth.interfaces.NxCallbackHandler;
import com.caltarex.proxylet.http.HttpRequest;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class NxCallbackHandlerImpl implements NxCallbackHandler {

	private HttpRequest request = null;
	private ProxyletConfig pxConfig = null;

	/* (non-Javadoc)
	 * @see com.caltarex.proxylet.auth.interfaces.NxCallbackHandler#setRequest(com.caltarex.proxylet.http.HttpRequest)
	 */
	public void setRequest(HttpRequest aRequest) {
		this.request = aRequest;
	}


	/* (non-Javadoc)
	 * @see com.caltarex.proxylet.auth.interfaces.NxCallbackHandler#setConfig(com.caltarex.proxylet.ProxyletConfig)
	 */
	public void setConfig(ProxyletConfig config) {
		this.pxConfig = config;
	}
	
	
	/* (non-Javadoc)
	 * @see com.caltarex.proxylet.auth.interfaces.NxCallbackHandler#handle(javax.security.auth.callback.Callback[])
	 */
	public void handle(Callback[] someCallbacks) throws UnsupportedCallbackException {
		// Callbacks are filled in array order, and an empty array does nothing. If an entry is not
		// an NxRequestCallback, the exception stops the loop: entries before it are already filled
		// and those after it are not.
		for (int i = 0; i < someCallbacks.length; i++) {
			if (!(someCallbacks[i] instanceof NxRequestCallback)){
				throw new UnsupportedCallbackException(someCallbacks[i],"Unrecognized Callback");
			}
			((NxRequestCallback)someCallbacks[i]).setRequest(this.request);
			((NxRequestCallback)someCallbacks[i]).setConfig(this.pxConfig);
		}
	}
}
