package com.caltarex.proxylet.ac.constraints.criterion;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.auth.exceptions.AuthenticationRequiredException;
import com.caltarex.proxylet.http.HttpRequest;

/**
 * A logical OR criterion
 */
public class LogicalORCriterion extends Criterion {

	private Criterion c1, c2;

	private LogicalORCriterion(Criterion c1, Criterion c2) {
		this.c1 = c1;
		this.c2 = c2;
	}

	public Criterion getArg1() {
		return c1;
	}

	public Criterion getArg2() {
		return c2;
	}

	/** c2 is not evaluated when c1 matches. */
	public boolean match(HttpRequest httpRequest) throws AuthenticationRequiredException {
		return c1.match(httpRequest) || c2.match(httpRequest);
	}

	public String toString() {
		return "[ " + c1 + " | " + c2 + " ]";
	}

	/**
	 * If one side implies the other, the wider side is returned. False sides are dropped, and a
	 * criterion or its negation gives TrueCriterion. A null side (an empty "and" or "or") leaves
	 * the other one alone.
	 */
	public static Criterion getInstance(Criterion c1, Criterion c2) {
		if (c1 == null)
			return c2;
		if (c2 == null)
			return c1;
		if (c1.includes(c2))
			return c2;
		if (c2.includes(c1))
			return c1;
		if (c1 instanceof FalseCriterion)
			return c2;
		if (c2 instanceof FalseCriterion)
			return c1;
		if (areOpposite(c1, c2))
			return TrueCriterion.getInstance();
		return new LogicalORCriterion(c1, c2);
	}

	/** The OR implies the criterion only when both branches do. */
	protected boolean includes(Criterion criterion) {
		Logger.log(3, "\t" + this + " includes ? " + criterion);
		return c1.includes(criterion) && c2.includes(criterion);
	}

	/** The OR excludes the criterion only when both branches do. */
	protected boolean excludes(Criterion criterion) {
		Logger.log(3, "\t" + this + " excludes ? " + criterion);
		return c1.excludes(criterion) && c2.excludes(criterion);
	}

	public int getDepth() {
		return 1 + c1.getDepth() + c2.getDepth();
	}
}
