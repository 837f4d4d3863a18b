/*
 * Compares one calendar field of the current time with a fixed value that a subclass parses.
 * Subclasses supply getValue() for the configured value and getValue(Calendar) for the field read
 * from a calendar. match, from and until compare those two values with ==, >= and <=.
 * match(ProxyletData) ignores the data and tests the current system time, returning 1 or 0.
 * includes and excludes reason about a FromCriterion or UntilCriterion only when its wrapped
 * criterion has exactly this class.
 */
package com.caltarex.proxylet.engine.criterion;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import com.caltarex.proxylet.ProxyletData;

import java.util.Calendar;

/**
 * A calendar criterion
 */
public abstract class CalendarCriterion extends Criterion {

    public CalendarCriterion () {
	super ();
    }

    public abstract int getValue ();

    public abstract int getValue (Calendar instance);

    /**
     * True when the calendar's field equals the configured value; from and until below give the
     * inclusive lower and upper bound tests on the same pair.
     */
    public boolean match (Calendar instance) {
	return getValue (instance) == getValue ();
    }

    public boolean from (Calendar instance) {
	return getValue (instance) >= getValue ();
    }

    public boolean until (Calendar instance) {
	return getValue (instance) <= getValue ();
    }

    // override

    public int match (ProxyletData data) {
	// A fresh Calendar is taken on each call, so the result depends on when matching runs, not on
	// the request.
	return match (Calendar.getInstance()) ? 1 :0;
    }

    /**
     * Returns the true criterion for the wildcards "*" and "**", and otherwise null. Subclass
     * factories read null as "not a wildcard" and go on to parse the pattern themselves.
     */
    public static Criterion getInstance (String pattern) throws CriterionException {
	if ("*".equals (pattern) || "**".equals (pattern))
	    return TrueCriterion.getInstance ();
	return null;
    }

    public boolean includes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " includes ? " + criterion);
	if (criterion instanceof FromCriterion) {
	    CalendarCriterion fromCriterion = ((FromCriterion)criterion).getCriterion ();
	    // Comparing class names keeps a month value from being compared with a date value; mixed
	    // kinds give false.
	    if (! getClass ().getName().equals (fromCriterion.getClass ().getName ()))
		return false;
	    // For example, a date of 10 against "from 5" gives 10 >= 5, so every time this matches,
	    // the range matches too.
	    return getValue () >= fromCriterion.getValue ();	
	}
	if (criterion instanceof UntilCriterion) {
	    CalendarCriterion untilCriterion = ((UntilCriterion)criterion).getCriterion ();
	    if (! getClass ().getName().equals (untilCriterion.getClass ().getName ()))
		return false;
	    return getValue () <= untilCriterion.getValue ();	
	}
	return super.includes (criterion);
    }


    public boolean excludes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " excludes ? " + criterion);
	if (criterion instanceof FromCriterion) {
	    CalendarCriterion fromCriterion = ((FromCriterion)criterion).getCriterion ();
	    if (! getClass ().getName().equals (fromCriterion.getClass ().getName ()))
		return false;
	    // For example, a month of 2 against "from 5" gives 2 < 5, so the two can never match
	    // together.
	    return getValue () < fromCriterion.getValue ();	
	}
	if (criterion instanceof UntilCriterion) {
	    CalendarCriterion untilCriterion = ((UntilCriterion)criterion).getCriterion ();
	    if (! getClass ().getName().equals (untilCriterion.getClass ().getName ()))
		return false;
	    return getValue () > untilCriterion.getValue ();	
	}
	return super.excludes (criterion);
    }

}
