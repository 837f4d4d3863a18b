package com.caltarex.proxylet.engine.criterion;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import com.caltarex.proxylet.ProxyletData;

/**
 * A criterion that always returns false when matching
 */
public class FalseCriterion extends Criterion {

    /** Shared criterion that never matches */
    private static FalseCriterion basicFalseCriterion = new FalseCriterion ();

    /**
     * Instances come only from getInstance, which always hands out the one shared object.
     */
    private FalseCriterion () {
	super ();
    }

    /**
     * Checks the criterion against the specified data; a false criterion never matches.
     * @param data The full proxylet data
     * @return 0
     */
    public int match (ProxyletData data) {
	return 0;
    }

    public String toString () {
	return "[false]";
    }

    /**
     * Fetches an instance of the false criterion
     * @return An instance of the false criterion
     */
    public static Criterion getInstance () {
	return basicFalseCriterion;
    }


    /**
     * Including TrueCriterion lets an AND of false and true reduce to false, and an OR of the two
     * reduce to true.
     */
    protected boolean includes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " includes ? " + criterion);
	return criterion instanceof TrueCriterion;
    }


    protected boolean excludes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " excludes ? " + criterion);
	// Two false criteria exclude each other, so their AND reduces to false.
	return criterion instanceof FalseCriterion;
    }

    @Override
    public boolean equals (Object o) {
	// Every FalseCriterion is equal, which fits the single shared instance.
	return o instanceof FalseCriterion;
    }

    public int getDepth () {
	return 1;
    }
}
