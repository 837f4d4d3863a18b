// Stand-in for the proxylet API: a request proxylet that gets the headers first, then the body
// as it arrives. accept() gives 0 to leave the request alone; other values are the engine's
// flags (4: the proxylet wants the body). doRequestHeaders() answers with an engine code (see
// the engine stand-in).
package com.caltarex.proxylet.http;

import com.caltarex.proxylet.Proxylet;
import com.caltarex.proxylet.ProxyletException;

public interface StreamedHttpRequestProxylet extends Proxylet {

  int accept(HttpRequestProlog prolog, HttpHeaders headers);

  int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers) throws ProxyletException;

  void doRequestBody(HttpBody body, boolean lastBuffer);
}
