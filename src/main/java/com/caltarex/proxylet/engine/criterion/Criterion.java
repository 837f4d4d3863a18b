package com.caltarex.proxylet.engine.criterion;

import com.caltarex.proxylet.ProxyletData;

/**
 * A rule on proxylet data: match gives 1 when the data satisfies it, 0 when not.
 * a.includes (b) reads "a implies b" and a.excludes (b) "a and b never hold together"; the
 * factories of the logical criteria simplify with them.
 */
public abstract class Criterion {

    public Criterion () {
    }

    public abstract int match (ProxyletData data);

    /**
     * Every criterion implies the true criterion, and itself.
     */
    protected boolean includes (Criterion criterion) {
	return criterion instanceof TrueCriterion || equals (criterion);
    }

    /**
     * No criterion holds together with the false criterion.
     */
    protected boolean excludes (Criterion criterion) {
	return criterion instanceof FalseCriterion;
    }

    public int getDepth () {
	return 1;
    }

    /**
     * True when one criterion is the negation of the other.
     */
    static boolean areOpposite (Criterion c1, Criterion c2) {
	return (c1 instanceof LogicalNOTCriterion && ((LogicalNOTCriterion)c1).getOriginalCriterion ().equals (c2))
	    || (c2 instanceof LogicalNOTCriterion && ((LogicalNOTCriterion)c2).getOriginalCriterion ().equals (c1));
    }
}
