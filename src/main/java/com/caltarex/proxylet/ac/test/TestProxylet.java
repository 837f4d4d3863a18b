/*
 * Answers request headers with a Digest authentication challenge. accept returns 3 whatever it is
 * given. doRequestHeaders adds a WWW-Authenticate header with fixed realm, qop, nonce and opaque
 * values to the request's response, sets the unauthorized status and returns 10005. printSession
 * writes each session attribute through the debug helper, and init, destroy and doRequestBody do
 * nothing, so no state is kept between calls.
 */
package com.caltarex.proxylet.ac.test;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;

import java.util.Enumeration;

public class TestProxylet implements StreamedHttpRequestProxylet {
    public int accept(HttpRequestProlog prolog, HttpHeaders headers) {
        // Neither the prolog nor the headers are read, so every request gets the same answer.
        return 3;
    }

    public String getProxyletInfo() {
        return "DUMMY";
    }

    public void init(ProxyletConfig proxyletConfig) throws ProxyletException {
    }

    public void doRequestBody(HttpBody hb, boolean max) {
    }

    public void printSession(HttpRequest request) {
        HttpSession session = request.getSession();
        this.debug("Printing SESSION: " + session);
        Enumeration atts = session.getAttributeNames();
        while (atts.hasMoreElements()) {
            // Each attribute name is cast to String; a name of another type would throw
            // ClassCastException here.
            String name = (String) atts.nextElement();
            Object value = session.getAttribute(name);
            this.debug("FOUND ATTRIBUTE IN SESSION : name: " + name + " - value : " + value);
        }
    }

    public void destroy() {
    }

    public int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers) throws ProxyletException {
        HttpRequest request = prolog.getRequest();

        // The header goes on the response reached through the request; together with the status
        // set next it forms the challenge.
        request.getResponse().getHeaders().addHeader("WWW-Authenticate",
            "Digest realm=\"ExampleRealm\", qop=\"auth\", nonce=\"b17f1748b3e4d9de819e45e404898921\", opaque=\"d369b146ba5202d3a117cffe41366199\"");
        request.getResponse().getProlog().setStatus(AuthConstants.HTTP_UNAUTHORIZED);

        return 10005;
    }

    private void debug(String msg) {
        // Every message is logged at level 3 with a fixed TestProxylet prefix.
        Logger.log(this, 3, "TEST - TestProxylet::" + msg);
    }

    private void debug(String msg, Exception e) {
        Logger.log(this, 3, "TEST - TestProxylet::" + msg, e);
    }
}
