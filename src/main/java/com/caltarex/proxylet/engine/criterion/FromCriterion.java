/*
 * Matches while a calendar field of the current time is at or after the value of a wrapped
 * CalendarCriterion, for example "from month 2". getCriterion exposes the wrapped bound so that
 * other criteria can compare bounds. includes and excludes compare only against wrappers whose
 * inner criterion has the same class; other cases go to Criterion.
 */
package com.caltarex.proxylet.engine.criterion;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import com.caltarex.proxylet.ProxyletData;

import java.util.Calendar;

/**
 * A criterion matching from a calendar value onwards
 */
public class FromCriterion extends Criterion {

    private CalendarCriterion criterion;

    private FromCriterion (CalendarCriterion criterion) {
	super ();
	this.criterion = criterion;
    }

    protected CalendarCriterion getCriterion () {
	return criterion;
    }

    public int match (ProxyletData data) {
	// Example: from month 2 (March) checked in May reads MONTH 4, and 4 >= 2 gives 1.
	return criterion.from (Calendar.getInstance ()) ? 1 : 0;
    }


    public String toString () {
	return "[ from " +  criterion.toString () + " ]";
    }

    /**
     * There is no wildcard check here, and each call builds a new wrapper; match, toString and
     * getDepth all dereference the argument.
     */
    public static  Criterion getInstance (CalendarCriterion criterion) {
	return new FromCriterion (criterion);
    }

    @Override
    public boolean includes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " includes ? " + criterion);
	if (criterion instanceof FromCriterion) {
	    CalendarCriterion fromCriterion = ((FromCriterion)criterion).getCriterion ();
	    if (! this.criterion.getClass ().getName().equals (fromCriterion.getClass ().getName ()))
		return false;
	    // For example, "from 5" against "from 3" gives true; a different wrapped class gives
	    // false.
	    return this.criterion.getValue () >= fromCriterion.getValue ();	
	}
	return super.includes (criterion);
    }


    public boolean excludes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " excludes ? " + criterion);
	// A lower bound above an upper bound leaves no common value: "from 8" against "until 5" gives
	// 8 > 5. Equal bounds still share one value.
	if (criterion instanceof UntilCriterion) {
	    CalendarCriterion untilCriterion = ((UntilCriterion)criterion).getCriterion ();
	    if (! this.criterion.getClass ().getName().equals (untilCriterion.getClass ().getName ()))
		return false;
	    return this.criterion.getValue () > untilCriterion.getValue ();	
	}
	return super.excludes (criterion);
    }

    public int getDepth () {
	// Counts this wrapper plus the depth of the wrapped criterion.
	return 1 + criterion.getDepth ();
    }
}
