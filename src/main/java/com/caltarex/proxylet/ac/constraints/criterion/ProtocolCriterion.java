package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.http.HttpRequest;

/**
 * A ProtocolCriterion is a RegexpCriterion which matches against the protocol of the request URL.
 */
public class ProtocolCriterion extends RegexpCriterion {

	private ProtocolCriterion(String regexp) throws CriterionException {
		super(regexp);
	}

	public boolean match(HttpRequest httpRequest) {
		return match(httpRequest.getProlog().getURL().getProtocol());
	}

	public String toString() {
		return "[protocol=" + getRegexp() + "]";
	}

	public static Criterion getInstance(String regexp) throws CriterionException {
		Criterion c = RegexpCriterion.getInstance(regexp);
		if (c != null)
			return c;
		return new ProtocolCriterion(regexp);
	}

	/** Only criteria on the same part of the request are equal. */
	public boolean equals(Object o) {
		return (o instanceof ProtocolCriterion) && super.equals(o);
	}
}
