/*
 * Conjunction of two criteria. getInstance first simplifies when one side implies or contradicts
 * the other, and builds a node only otherwise. match returns 0 as soon as the first side returns
 * 0, without evaluating the second; otherwise it multiplies both results.
 */
package com.caltarex.proxylet.engine.criterion;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import com.caltarex.proxylet.ProxyletData;

/**
 * A logical AND criterion
 */
public class LogicalANDCriterion extends Criterion {

    private Criterion c1, c2;

    private LogicalANDCriterion (Criterion c1, Criterion c2) {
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
	// Two 1s give 1, while other non-zero results carry through the product, for example 1 and 2
	// give 2.
	int r1 = c1.match (data);
	if (r1 == 0)
	    return 0;
	int r2 = c2.match (data);
	return r1 * r2;
    }

    public String toString () {
	return "[ " + c1.toString () + " " + "&" + " " + c2.toString () + " ]";
    }

    public static Criterion getInstance (Criterion c1, Criterion c2) {
	TracerManager.getThreadTracer ().logDebug ("Getting AND with " + c1 + " and " + c2);
	// a.includes(b) means a is the narrower criterion, so the narrower one is kept: "from 5" AND
	// "from 3" becomes "from 5". Inclusion is tested before exclusion.
	if (c1.includes (c2))
	    return c1;
	if (c2.includes (c1))
	    return c2;
	// For example, "from 8" AND "until 5" collapses to the false criterion.
	if (c1.excludes (c2))
	    return FalseCriterion.getInstance ();
	if (c2.excludes (c1))
	    return FalseCriterion.getInstance ();
	return new LogicalANDCriterion (c1, c2);
    }


    public boolean includes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " includes ? " + criterion);
	// The node lies inside a criterion if either operand already does.
	if (c1.includes (criterion) || c2.includes (criterion))
	    return true;
	return super.includes (criterion);
    }


    public boolean excludes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " excludes ? " + criterion);
	if (c1.excludes (criterion) || c2.excludes (criterion))
	    return true;
	return super.excludes (criterion);
    }


    public int getDepth () {
	// Counts this node plus both subtrees.
	return 1 + c1.getDepth () + c2.getDepth ();
    }


}
