package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.http.HttpRequest;

/**
 * A MethodCriterion is a RegexpCriterion which matches against the method of the request.
 */
public class MethodCriterion extends RegexpCriterion {

	private MethodCriterion(String regexp) throws CriterionException {
		super(regexp);
	}

	public boolean match(HttpRequest httpRequest) {
		return match(httpRequest.getProlog().getMethod());
	}

	public String toString() {
		return "[method=" + getRegexp() + "]";
	}

	public static Criterion getInstance(String regexp) throws CriterionException {
		Criterion c = RegexpCriterion.getInstance(regexp);
		if (c != null)
			return c;
		return new MethodCriterion(regexp);
	}

	/** Only criteria on the same part of the request are equal. */
	public boolean equals(Object o) {
		return (o instanceof MethodCriterion) && super.equals(o);
	}
}
