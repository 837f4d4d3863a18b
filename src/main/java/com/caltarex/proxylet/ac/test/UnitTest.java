/*
 * Loads access constraints from the XML string in the config parameter
 * accesscontrol.unittest.default and applies each of them to incoming requests, logging the
 * outcomes. init keeps the context and registers itself as config listener only on its first call,
 * so configEvent can rerun init to reload constraints without registering twice. doRequestHeaders
 * dumps the session, then applies every loaded constraint in array order and debug-logs each
 * result before returning 10000. A failed load is only logged as a warning and leaves
 * accessConstraints null, so later requests skip the constraint loop.
 */
package com.caltarex.proxylet.ac.test;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.ac.constraints.AccessConstraintResult;
import com.caltarex.proxylet.ac.constraints.AccessConstraintWrapper;
import com.caltarex.proxylet.ac.xml.AccessControlParser;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;

import java.util.Enumeration;
import java.util.List;

/**
 * UnitTest for Access Concontrol APIs
 */
public class UnitTest implements StreamedHttpRequestProxylet, ProxyletConfigListener {

	/**
	 * Taken from the first config passed to init and kept across reloads; all logging goes through
	 * it.
	 */
	private ProxyletContext ctx;

	/* AccessConstraints object */
	protected AccessConstraintWrapper[] accessConstraints = null;

	/**
	 * Init the AccessConstraints
	 */
	public void init(ProxyletConfig config) throws ProxyletException {
		// clean init
		if (this.ctx == null) {
			this.ctx = config.getProxyletContext();
			// Guarded by the null check, so reloads through configEvent don't add the listener a
			// second time.
			config.registerProxyletConfigListener(this);
		}
        // Cleared before parsing, so a failed reload leaves no constraints rather than the
        // previous set.
        this.accessConstraints = null;
        // Any exception from reading the parameter, parsing or copying the list is caught below
        // and only logged.
        try {
            AccessControlParser parser = new AccessControlParser();
            String ac = config.getStringParameter("accesscontrol.unittest.default");
            this.ctx.log("load access control config => " + ac);
            // The XML is handed over as bytes in the platform default charset; parse rejects an
            // empty byte array with XMLConfigException.
            List acs = parser.parse(ac.getBytes()).getAccessConstraints();
            if (acs != null) {
                // The zero-length typed array only fixes the element type; toArray allocates an
                // array of the list's size.
                this.accessConstraints = (AccessConstraintWrapper[]) acs.toArray(new AccessConstraintWrapper[0]);
            }
        } catch (Exception e) {
            this.ctx.warn("loadAccessConstraints: exception while trying to load access constraints: ", e);
        }
        // Null when loading failed or no list came back, in which case nothing is logged.
        if (this.accessConstraints != null) {
            for (int i = 0 ; i < this.accessConstraints.length; i++) {
                this.ctx.log("[" + i + "]AccessConstraints      => " + this.accessConstraints[i]);
            }
        }
	}

	/**
	 * Catch configuration events...
	 */
	public void configEvent(ProxyletConfigEvent arg0) throws ProxyletException {
		// Reruns the whole init with the new config, replacing the constraint array.
		init(arg0.getProxyletConfig());
	}

	/**
	 * Only handle requests whose session holds an auth context.
	 */
	public int accept(final HttpRequestProlog reqProlog, HttpHeaders reqHeaders) {
		// Returns 3 when the session holds this attribute and 7 otherwise.
		if (reqProlog.getSession().getAttribute("nx.auth.utils.AuthContext") != null) {
			return 3;
		} else {
			return 7;
		}
	}

	public void doRequestBody(HttpBody body, boolean max) {
	}

	/**
	 * Apply the access constraints to the request and log the results
	 */
	public int doRequestHeaders(HttpRequestProlog reqProlog,
			HttpHeaders reqHeaders) throws ProxyletException {
		HttpRequest request = reqProlog.getRequest();
		// The session is dumped before constraints run, so the log shows the state each constraint
		// saw.
		this.printSession(request);

		/* for all the AccessConstraints */
		if (accessConstraints != null) {
			for (int i = 0 ; i < accessConstraints.length; i++) {
			    this.ctx.debug("[" + i + "]AccessConstraints      => " + accessConstraints[i]);
			    
                // Constraints are applied in configuration order and every one runs; results are
                // only logged and never change the request or the return value.
                AccessConstraintResult result = accessConstraints[i].apply(request);
                this.ctx.debug("[" + i + "]AccessConstraintResult => " + result.toString());
			}
		}

		// 10000 is returned whatever the constraint results were.
		return 10000;
	}

    public void printSession(HttpRequest request) {
        HttpSession session = request.getSession();
        this.ctx.debug("Printing session: " + session);
        Enumeration atts = session.getAttributeNames();
        while (atts.hasMoreElements()) {
            // The name stays an Object and is passed to getAttribute as is, so no cast is made.
            Object name = atts.nextElement();
            Object value = session.getAttribute(name);
            this.ctx.debug("found attribute in session: name: " + name + " - value : " + value);
        }
    }

	/**
	 * Destroy the proxylet.
	 */
	public void destroy() {
	}

	/**
	 * Proxylet descrition.
	 */
	public String getProxyletInfo() {
		return "AccessControl API UnitTest";
	}

}
