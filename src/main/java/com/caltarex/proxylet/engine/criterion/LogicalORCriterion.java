/*
 * Disjunction of two criteria. getInstance keeps only the wider side when one side includes the
 * other, drops a false operand, and returns the true criterion for opposites. match stops at a 1
 * from the first side and otherwise combines the two results.
 */
package com.caltarex.proxylet.engine.criterion;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import com.caltarex.proxylet.ProxyletData;

/**
 * A logical OR criterion
 */
public class LogicalORCriterion extends Criterion {

    private Criterion c1, c2;

    private LogicalORCriterion (Criterion c1, Criterion c2) {
	super ();
	this.c1 = c1;
	this.c2 = c2;
    }

    public Criterion getArg1 () {
	return c1;
    }

    public Criterion getArg2 () {
	return c2;
    }

    public int match (ProxyletData data) {
	// A 1 from either side gives 1, and a 0 from the first side defers to the second. Two other
	// values multiply, while another value paired with 0 is kept. For example, 2 and 0 give 2, and
	// 2 and 3 give 6.
	int r1 = c1.match (data);
	if (r1 == 1)
	    return 1;
	if (r1 == 0)
	    return c2.match (data);
	int r2 = c2.match (data);
	if (r2 == 1)
	    return 1;
	if (r2 == 0)
	    return r1;
	return r1 * r2;
    }

    public String toString () {
	return "[ " + c1.toString () + " " + "|" + " " + c2.toString () + " ]";
    }

    public static Criterion getInstance (Criterion c1, Criterion c2) {
	TracerManager.getThreadTracer ().logDebug ("Getting OR with " + c1 + " and " + c2);
	// The wider side is kept: "from 5" OR "from 3" becomes "from 3".
	if (c1.includes (c2))
	    return c2;
	if (c2.includes (c1))
	    return c1;
	if (c1 instanceof FalseCriterion)
	    return c2;
	if (c2 instanceof FalseCriterion)
	    return c1;
	// When areOpposite reports the two as opposite, together they cover every case.
	if (areOpposite (c1, c2))
	    return TrueCriterion.getInstance ();
	return new LogicalORCriterion (c1, c2);
    }


    public boolean includes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " includes ? " + criterion);
	// The node lies inside a criterion only when both operands do.
	if (c1.includes (criterion) && c2.includes (criterion))
	    return true;
	return false;
    }


    public boolean excludes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " excludes ? " + criterion);
	if (c1.excludes (criterion) && c2.excludes (criterion))
	    return true;
	return false;
    }

    public int getDepth () {
	return 1 + c1.getDepth () + c2.getDepth ();
    }

}
