package com.caltarex.proxylet.ac.constraints.criterion;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.auth.exceptions.AuthenticationRequiredException;
import com.caltarex.proxylet.http.HttpRequest;

/**
 * A logical NOT criterion
 */
public class LogicalNOTCriterion extends Criterion {

	private Criterion criterion;

	private LogicalNOTCriterion(Criterion criterion) {
		this.criterion = criterion;
	}

	public Criterion getOriginalCriterion() {
		return criterion;
	}

	public boolean match(HttpRequest httpRequest) throws AuthenticationRequiredException {
		return !criterion.match(httpRequest);
	}

	public String toString() {
		return "[!" + criterion + "]";
	}

	/**
	 * Constants are inverted and a double negation is dropped; AND and OR are rewritten by De
	 * Morgan. A null criterion (an empty "and" or "or") stays null.
	 */
	public static Criterion getInstance(Criterion criterion) {
		if (criterion == null)
			return null;
		if (criterion instanceof TrueCriterion)
			return FalseCriterion.getInstance();
		if (criterion instanceof FalseCriterion)
			return TrueCriterion.getInstance();
		if (criterion instanceof LogicalNOTCriterion)
			return ((LogicalNOTCriterion) criterion).getOriginalCriterion();
		if (criterion instanceof LogicalANDCriterion) {
			LogicalANDCriterion and = (LogicalANDCriterion) criterion;
			return LogicalORCriterion.getInstance(getInstance(and.getArg1()), getInstance(and.getArg2()));
		}
		if (criterion instanceof LogicalORCriterion) {
			LogicalORCriterion or = (LogicalORCriterion) criterion;
			return LogicalANDCriterion.getInstance(getInstance(or.getArg1()), getInstance(or.getArg2()));
		}
		return new LogicalNOTCriterion(criterion);
	}

	/** If C implies X, then C and !X never hold together. */
	protected boolean excludes(Criterion c) {
		Logger.log(3, "\t" + this + " excludes ? " + c);
		return c.includes(this.criterion);
	}

	public boolean equals(Object o) {
		return (o instanceof LogicalNOTCriterion) && criterion.equals(((LogicalNOTCriterion) o).getOriginalCriterion());
	}

	public int getDepth() {
		return 1 + criterion.getDepth();
	}
}
