package com.caltarex.proxylet.ac.constraints.criterion;

import com.caltarex.proxylet.ac.interfaces.AccessCriterion;
import com.caltarex.proxylet.auth.exceptions.AuthenticationRequiredException;
import com.caltarex.proxylet.http.HttpRequest;

/**
 * A rule on an http request. a.includes(b) reads "a implies b" and a.excludes(b) "a and b never
 * hold together"; the factories of the logical criteria simplify with them.
 */
public abstract class Criterion implements AccessCriterion {

	public Criterion() {
	}

	public abstract boolean match(HttpRequest httpRequest) throws AuthenticationRequiredException;

	/** Every criterion implies the true criterion, and itself. */
	protected boolean includes(Criterion criterion) {
		return (criterion instanceof TrueCriterion) || equals(criterion);
	}

	/** No criterion holds together with the false criterion. */
	protected boolean excludes(Criterion criterion) {
		return (criterion instanceof FalseCriterion);
	}

	public int getDepth() {
		return 1;
	}

	/** True when one criterion is the negation of the other. */
	static boolean areOpposite(Criterion c1, Criterion c2) {
		return (c1 instanceof LogicalNOTCriterion && ((LogicalNOTCriterion) c1).getOriginalCriterion().equals(c2))
				|| (c2 instanceof LogicalNOTCriterion && ((LogicalNOTCriterion) c2).getOriginalCriterion().equals(c1));
	}
}
