// Stand-in for the proxylet API: a request proxylet that gets the whole request at once.
// accept() gives 0 to leave the request alone; doRequest() answers with an engine code (see the
// engine stand-in).
package com.caltarex.proxylet.http;

import com.caltarex.proxylet.Proxylet;
import com.caltarex.proxylet.ProxyletException;

public interface BufferedHttpRequestProxylet extends Proxylet {

  int accept(HttpRequestProlog prolog, HttpHeaders headers);

  int doRequest(HttpRequest request) throws ProxyletException;
}
