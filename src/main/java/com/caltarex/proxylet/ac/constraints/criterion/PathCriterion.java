package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.http.HttpRequest;

/**
 * A PathCriterion is a RegexpCriterion which matches against the path of the request URL.
 */
public class PathCriterion extends RegexpCriterion {

	private PathCriterion(String regexp) throws CriterionException {
		super(regexp);
	}

	public boolean match(HttpRequest httpRequest) {
		return match(httpRequest.getProlog().getURL().getPath());
	}

	public String toString() {
		return "[path=" + getRegexp() + "]";
	}

	public static Criterion getInstance(String regexp) throws CriterionException {
		Criterion c = RegexpCriterion.getInstance(regexp);
		if (c != null)
			return c;
		return new PathCriterion(regexp);
	}

	/** Only criteria on the same part of the request are equal. */
	public boolean equals(Object o) {
		return (o instanceof PathCriterion) && super.equals(o);
	}
}
