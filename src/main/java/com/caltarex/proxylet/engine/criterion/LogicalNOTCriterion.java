/*
 * Negates a criterion. getInstance pushes the negation inward: it swaps true and false, drops a
 * double negation, and rewrites AND and OR into OR and AND of the negated operands. The rewrite
 * recurses through the factories, so their simplifications apply. Any other criterion is wrapped
 * in a new node.
 */
package com.caltarex.proxylet.engine.criterion;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import com.caltarex.proxylet.ProxyletData;

/**
 * A logical NOT criterion
 */
public class LogicalNOTCriterion extends Criterion {

    private Criterion criterion;

    private LogicalNOTCriterion (Criterion criterion) {
	super ();
	this.criterion = criterion;
    }

    public Criterion getOriginalCriterion () {
	return criterion;
    }

    public int match (ProxyletData data) {
	int v = criterion.match (data);
	// Only 1 and 0 are swapped; other results pass through unchanged, for example 2 stays 2.
	if (v == 1)
	    return 0;
	if (v == 0)
	    return 1;
	return v;
    }

    public String toString () {
	return "[" + "!" + criterion.toString () + "]";
    }

    public static Criterion getInstance (Criterion criterion) {
	if (criterion instanceof TrueCriterion)
	    return FalseCriterion.getInstance ();
	if (criterion instanceof FalseCriterion)
	    return TrueCriterion.getInstance ();
	if (criterion instanceof LogicalNOTCriterion)
	    return ((LogicalNOTCriterion)criterion).getOriginalCriterion ();
	if (criterion instanceof LogicalANDCriterion) {
	    LogicalANDCriterion lac = (LogicalANDCriterion)criterion;
	    // For example, !(A & B) becomes !A | !B, each operand negated through this same factory.
	    return LogicalORCriterion.getInstance (getInstance (lac.getArg1 ()), getInstance (lac.getArg2 ()));
	}
	if (criterion instanceof LogicalORCriterion) {
	    LogicalORCriterion loc = (LogicalORCriterion)criterion;
	    return LogicalANDCriterion.getInstance (getInstance (loc.getArg1 ()), getInstance (loc.getArg2 ()));
	}
	return new LogicalNOTCriterion (criterion);
    }

    @Override
    public boolean includes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " includes ? " + criterion);
	// This class adds no inclusion rule of its own.
	return super.includes (criterion);
    }


    public boolean excludes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " excludes ? " + criterion);
	// The negation excludes a criterion that lies inside the negated one: !(month=mar) excludes
	// month=mar, because month=mar includes itself.
	return criterion.includes (this.criterion);
    }

    public int getDepth () {
	return 1 + criterion.getDepth ();
    }

}
