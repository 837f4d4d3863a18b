/*
 * Matches the day of month of the current time against a configured day from 1 to 31. Construction
 * goes only through getInstance, which first lets CalendarCriterion turn "*" or "**" into the true
 * criterion and otherwise parses the string. includes and excludes compare directly with another
 * DateCriterion and defer to CalendarCriterion for from/until wrappers.
 */
package com.caltarex.proxylet.engine.criterion;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import java.util.Calendar;

/**
 * A calendar criterion
 */
public class DateCriterion extends CalendarCriterion {

    private int date;

    private DateCriterion (String s_date) throws CriterionException {
	super ();
	// A null, non-numeric or out-of-range input each raise CriterionException 220 with the raw
	// string; for example, "abc" fails parsing and "32" fails the range check.
	if (s_date == null)
	    throw new CriterionException (220, s_date);
	try {
	    date = Integer.parseInt (s_date);
	    // The range does not depend on month length, so 31 is accepted and simply never matches in
	    // shorter months.
	    if ((date < 1) || (date > 31))
		throw new CriterionException (220, s_date);
	}
	catch (NumberFormatException nfe) {
	    throw new CriterionException (220, s_date);
	}
    }

    public int getValue () {
	return date;
    }

    public int getValue(Calendar instance) {
	return instance.get(Calendar.DAY_OF_MONTH);
    }

    public String toString () {
	return "[date=" + date + "]";
    }

    public static Criterion getInstance (String s_date) throws CriterionException {
	Criterion criterion = CalendarCriterion.getInstance(s_date);
	if (criterion != null)
	    return criterion;
	return new DateCriterion (s_date);
    }

    @Override
    public boolean includes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " includes ? " + criterion);
	// Two fixed days either coincide or never overlap: 5 against 5 includes, and 5 against 6
	// excludes.
	if (criterion instanceof DateCriterion)
	    return date == ((DateCriterion)criterion).getValue ();
	return super.includes (criterion);
    }


    public boolean excludes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " excludes ? " + criterion);
	if (criterion instanceof DateCriterion)
	    return date != ((DateCriterion)criterion).getValue ();
	return super.excludes (criterion);
    }

    @Override
    public boolean equals (Object o) {
	if (o instanceof DateCriterion)
	    return (date == ((DateCriterion)o).getValue ());
	return false;
    }

    /**
     * A single day is a leaf, so its depth is 1.
     */
    public int getDepth () {
	return 1;
    }
}
