package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpURL;

/**
 * A PortCriterion is a RegexpCriterion which matches against the port of the request URL, or
 * the protocol's default port when the URL names none.
 */
public class PortCriterion extends RegexpCriterion {

	private PortCriterion(String regexp) throws CriterionException {
		super(regexp);
	}

	public boolean match(HttpRequest httpRequest) {
		HttpURL url = httpRequest.getProlog().getURL();
		int port = url.getPort();
		return match(String.valueOf(port == -1 ? url.getDefaultPort() : port));
	}

	public String toString() {
		return "[port=" + getRegexp() + "]";
	}

	public static Criterion getInstance(String regexp) throws CriterionException {
		Criterion c = RegexpCriterion.getInstance(regexp);
		if (c != null)
			return c;
		return new PortCriterion(regexp);
	}

	/** Only criteria on the same part of the request are equal. */
	public boolean equals(Object o) {
		return (o instanceof PortCriterion) && super.equals(o);
	}
}
