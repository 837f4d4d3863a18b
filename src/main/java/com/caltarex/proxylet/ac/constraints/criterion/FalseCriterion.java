package com.caltarex.proxylet.ac.constraints.criterion;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.http.HttpRequest;

/**
 * A FalseCriterion always returns 'false' for a match in an http request
 * context.
 */
public class FalseCriterion extends Criterion {

	private FalseCriterion() {
	}

	/** always returns false */
	public boolean match(HttpRequest httpRequest) {
		return false;
	}

	public String toString() {
		return "[false]";
	}

	/** Singleton access to an instance of FalseCriterion */
	public static Criterion getInstance() {
		// One shared instance; the constructor is private.
		return basicFalseCriterion;
	}

	protected boolean includes(Criterion criterion) {
		Logger.log(3, "\t" + this + " includes ? " + criterion);
		// Reports inclusion only for a TrueCriterion and exclusion only for another
		// FalseCriterion.
		return (criterion instanceof TrueCriterion);
	}

	protected boolean excludes(Criterion criterion) {
		Logger.log(3, "\t" + this + " excludes ? " + criterion);
		return (criterion instanceof FalseCriterion);
	}

	/** a FalseCriterion is always 'equal' to another FalseCriterion */
	public boolean equals(Object o) {
		// Equality depends on type alone, because the criterion holds no state.
		return (o instanceof FalseCriterion);
	}

	public int getDepth() {
		return 1;
	}

	private static FalseCriterion basicFalseCriterion = new FalseCriterion();
}
