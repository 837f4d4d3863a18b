package com.caltarex.proxylet.ac.constraints.criterion;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.http.HttpRequest;

/**
 * A TrueCriterion always returns 'true' for a match in an http request
 * context.
 */
public class TrueCriterion extends Criterion {

	private TrueCriterion() {
	}

	/** always returns true */
	public boolean match(HttpRequest httpRequest) {
		return true;
	}

	public String toString() {
		return "[true]";
	}

	/** Singleton access to an instance of TrueCriterion */
	public static Criterion getInstance() {
		return basicTrueCriterion;
	}

	protected boolean includes(Criterion criterion) {
		Logger.log(3, "\t" + this + " includes ? " + criterion);
		return (criterion instanceof TrueCriterion);
	}

	protected boolean excludes(Criterion criterion) {
		Logger.log(3, "\t" + this + " excludes ? " + criterion);
		return (criterion instanceof FalseCriterion);
	}

	/** a TrueCriterion is always 'equal' to another TrueCriterion */
	public boolean equals(Object o) {
		return (o instanceof TrueCriterion);
	}

	public int getDepth() {
		return 1;
	}

	private static TrueCriterion basicTrueCriterion = new TrueCriterion();
}
