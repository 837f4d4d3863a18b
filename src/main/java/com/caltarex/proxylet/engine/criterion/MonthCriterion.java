/*
 * Matches the current month against a configured month name. The name is trimmed, lower-cased and
 * cut to its first three letters, so "March", " MARCH " and "mar" all give Calendar.MARCH. The
 * three-letter form is kept for toString. getInstance tries the "*"/"**" wildcard first, and
 * includes and excludes treat two months as either equal or disjoint.
 */
package com.caltarex.proxylet.engine.criterion;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import java.util.Calendar;

/**
 * A calendar criterion
 */
public class MonthCriterion extends CalendarCriterion {

    /**
     * Holds the three-letter lower-case form that toString prints.
     */
    private String month_str;
    /**
     * Holds one of Calendar's zero-based month constants, where JANUARY is 0.
     */
    private int month;

    private MonthCriterion (String s_month) throws CriterionException {
	super ();
	if (s_month == null)
	    throw new CriterionException (210, s_month);
	
	String month_str_initial = s_month.trim ().toLowerCase ();
	// Input shorter than three characters after trimming raises 210 with the trimmed lower-case
	// text, for example "ja".
	if (month_str_initial.length () < 3)
	    throw new CriterionException (210, month_str_initial);
	
	// keep the first 3 characters
	month_str = month_str_initial.substring (0, 3);
	// Only the first three letters count, so "janxyz" means January. A prefix outside the twelve
	// abbreviations, such as "foo", raises 210.
	if (month_str.startsWith ("jan"))
	    month = Calendar.JANUARY;
	else if (month_str.equals ("feb"))
	    month = Calendar.FEBRUARY;
	else if (month_str.equals ("mar"))
	    month = Calendar.MARCH;
	else if (month_str.equals ("apr"))
	    month = Calendar.APRIL;
	else if (month_str.equals ("may"))
	    month = Calendar.MAY;
	else if (month_str.equals ("jun"))
	    month = Calendar.JUNE;
	else if (month_str.equals ("jul"))
	    month = Calendar.JULY;
	else if (month_str.equals ("aug"))
	    month = Calendar.AUGUST;
	else if (month_str.equals ("sep"))
	    month = Calendar.SEPTEMBER;
	else if (month_str.equals ("oct"))
	    month = Calendar.OCTOBER;
	else if (month_str.equals ("nov"))
	    month = Calendar.NOVEMBER;
	else if (month_str.equals ("dec"))
	    month = Calendar.DECEMBER;
	else
	    throw new CriterionException (210, month_str_initial);
    }

    public int getValue () {
	return month;
    }

    public int getValue(Calendar instance) {
	// Calendar.MONTH uses the same zero-based scale as the constants, so a configured "dec"
	// compares 11 with 11 in December.
	return instance.get(Calendar.MONTH);
    }

    public String toString () {
	return "[month=" + month_str + "]";
    }

    public static Criterion getInstance (String month_str) throws CriterionException {
	Criterion criterion = CalendarCriterion.getInstance (month_str);
	if (criterion != null)
	    return criterion;
	return new MonthCriterion (month_str);
    }


    public boolean includes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " includes ? " + criterion);
	// Two fixed months either coincide or never overlap; from/until wrappers go to
	// CalendarCriterion.
	if (criterion instanceof MonthCriterion)
	    return month == ((MonthCriterion)criterion).getValue ();
	return super.includes (criterion);
    }


    public boolean excludes (Criterion criterion) {
	TracerManager.getThreadTracer ().logDebug ("\t" + this + " excludes ? " + criterion);
	if (criterion instanceof MonthCriterion)
	    return month != ((MonthCriterion)criterion).getValue ();
	return super.excludes (criterion);
    }

    @Override
    public boolean equals (Object o) {
	if (o instanceof MonthCriterion)
	    return month == ((MonthCriterion)o).getValue ();
	return false;
    }

    /**
     * A single month is a leaf, so its depth is 1.
     */
    public int getDepth () {
	return 1;
    }

}
