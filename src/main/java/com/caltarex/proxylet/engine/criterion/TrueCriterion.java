package com.caltarex.proxylet.engine.criterion;

import com.caltarex.proxylet.ProxyletData;

/**
 * A criterion that always returns true when matching
 */
public class TrueCriterion extends Criterion {

    /** Shared criterion that always matches */
    private static TrueCriterion basicTrueCriterion = new TrueCriterion ();

    private TrueCriterion () {
	super ();
    }

    /**
     * @return 1
     */
    public int match (ProxyletData data) {
	return 1;
    }

    public String toString () {
	return "[true]";
    }

    public static Criterion getInstance () {
	return basicTrueCriterion;
    }

    @Override
    public boolean equals (Object o) {
	return o instanceof TrueCriterion;
    }
}
