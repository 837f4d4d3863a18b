/*
 * Matches the current local date against a pattern whose day, month and year are each a number or
 * '*', using a before, equals or after comparison. The constructor splits a dash-separated date
 * into the three patterns and validates their ranges, and an optional TimeCriterion can refine the
 * result when the date itself is equal. match compares today's fields with the patterns through
 * compare, whose results use the same constants as the comparison type. A wildcard field always
 * counts as equal.
 */
package com.caltarex.proxylet.ac.constraints.criterion;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.http.HttpRequest;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A DateCriterion matches according to the current date.
 */
public class DateCriterion extends Criterion {

	/** Constant for 'before' criterion */
	public static final int BEFORE = 1;

	/** Constant for 'equals' criterion */
	public static final int EQUALS = 2;

	/** Constant for 'after' criterion */
	public static final int AFTER = 3;

	private static String DELIM = "-";
	/**
	 * With this flag true, the constructor and toString take the month first, as in 12-25-2030.
	 */
	private static boolean englishFormat = true;
	/**
	 * Each pattern holds "*" or the number exactly as written, such as "07"; compare parses it
	 * again on every match.
	 */
	protected String dayRegexp = null;
	protected String monthRegexp = null;
	protected String yearRegexp = null;
	protected int type;
	/**
	 * Consulted only when the date compares equal; null means the date alone decides.
	 */
	protected TimeCriterion tc = null;

	private static boolean isValidInteger(String s, int low, int high) {
		try {
			// Any text that is not a whole number, and any number outside low..high, yields false.
			int val = new Integer(s).intValue();
			if (val < low || val > high)
				return false;
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Constructs a DateCriterion
	 * 
	 * @param date
	 *            the date field
	 * @param time
	 *            the time field, or null
	 * @param type
	 *            the type of DateCriterion 'before', 'after' or 'equals'
	 */
	public DateCriterion(String date, String time, String type)
			throws CriterionException {
		this(date, type);
		if (time != null) {
			tc = new TimeCriterion(time, type);
		}
	}

	/**
	 * Constructs a DateCriterion
	 * 
	 * @param date
	 *            the date in MM-dd-yyyy form, each field being a number or '*'
	 * @param type
	 *            the type of DateCriterion 'before', 'after' or 'equals'
	 */
	public DateCriterion(String date, String type) throws CriterionException {
		if (date == null || type == null)
			throw new CriterionException(220, null);
		int first = date.indexOf(DELIM);
		// A missing first dash gives -1 and a dash at position 0 gives an empty leading field;
		// both are rejected.
		if (first < 1)
			throw new CriterionException(220, null);
		int last = date.indexOf(DELIM, first + 1);
		// The second search starts after the first dash, so only -1 (no second dash) can fail this
		// test.
		if (last < 1)
			throw new CriterionException(220, null);

		String d, m, y;
		if (englishFormat) {
			// For "12-25-2030", first is 2 and last is 5, giving month "12", day "25" and year
			// "2030"; an extra dash leaves text like "3-4" in the year, which fails validation.
			m = date.substring(0, first);
			d = date.substring(first + 1, last);
		} else {
			d = date.substring(0, first);
			m = date.substring(first + 1, last);
		}
		y = date.substring(last + 1);
		// The day range is 1 to 31 for every month, so a date such as 02-31-2030 is accepted.
		dayRegexp = getRegexp(d, 1, 31);
		monthRegexp = getRegexp(m, 1, 12);
		yearRegexp = getRegexp(y, 1900, 2200);
		if ("before".equals(type))
			this.type = BEFORE;
		else if ("equals".equals(type))
			this.type = EQUALS;
		else if ("after".equals(type))
			this.type = AFTER;
		else
			throw new CriterionException(220, null);
	}

	protected static String getRegexp(String reg, int low, int high)
			throws CriterionException {
		if ("*".equals(reg))
			return "*";
		if (isValidInteger(reg, low, high))
			return reg;
		throw new CriterionException(220, null);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (englishFormat)
			sb.append("[date=").append(monthRegexp).append(DELIM).append(
					dayRegexp).append(DELIM).append(yearRegexp).append(']');
		else
			sb.append("[date=").append(dayRegexp).append(DELIM).append(
					monthRegexp).append(DELIM).append(yearRegexp).append(']');
		return sb.toString();
	}

	public boolean match(HttpRequest httpRequest) {
		Calendar cal = GregorianCalendar.getInstance();
		int mday = cal.get(Calendar.DAY_OF_MONTH);
		int mon = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		// For equals, every field must compare equal or be a wildcard, and the time criterion must
		// also match when present.
		if (type == EQUALS) {
			boolean r = (compare(year, yearRegexp) == EQUALS
					&& compare(mon, monthRegexp) == EQUALS && compare(
					mday, dayRegexp) == EQUALS);
			if (tc != null)
				return r && tc.match(httpRequest);
			else
				return r;
		}
		return matchRegexp(type, year, mon, mday, httpRequest);
	}

	/**
	 * Compares year, then month, then day, and returns true at the first field that lies in the
	 * requested direction. For BEFORE with pattern 12-25-2030 on 2030-03-10, the year is equal and
	 * month 3 is before 12, so it matches; on the exact day it matches only if a time criterion is
	 * set and matches.
	 */
	private boolean matchRegexp(int type, int year, int mon, int mday,
			HttpRequest httpRequest) {
		int c = compare(year, yearRegexp);
		if (c == type)
			return true;
		// A field on the opposite side of the pattern ends the comparison with false.
		if (c == EQUALS) {
			c = compare(mon, monthRegexp);
			if (c == type)
				return true;
			if (c == EQUALS) {
				c = compare(mday, dayRegexp);
				if (c == type)
					return true;
				if (c == EQUALS && tc != null)
					return tc.match(httpRequest);
			}
		}
		return false;
	}

	public boolean match() {
		// The request is only handed on to the time criterion.
		return match((HttpRequest) null);
	}

	/**
	 * Returns how the current value v relates to the pattern: BEFORE when v is smaller, AFTER when
	 * larger, EQUALS when equal or the pattern is '*'.
	 */
	private static int compare(int v, String s) {
		if ("*".equals(s))
			return EQUALS;
		int i = Integer.valueOf(s).intValue();
		if (v == i)
			return EQUALS;
		else if (v < i)
			return BEFORE;
		else
			return AFTER;
	}

	private static void warn(String msg) {
		Logger.log(1, "Auth - DateCriterion::" + msg);
	}

	private static void debug(String msg) {
		Logger.log(3, "Auth - DateCriterion::" + msg);
	}

	public int getDepth() {
		return 1;
	}

	/**
	 * Builds before, equals and after criteria from the date in args[0] and prints whether each
	 * matches the current date.
	 */
	public static void main(String[] args) {
		try {
			DateCriterion dc1 = new DateCriterion(args[0], "before");
			DateCriterion dc2 = new DateCriterion(args[0], "equals");
			DateCriterion dc3 = new DateCriterion(args[0], "after");
			if (dc1.match())
				System.out.println("BEFORE: " + dc1 + " matches");
			else
				System.out.println("BEFORE: " + dc1 + " does not match");
			if (dc2.match())
				System.out.println("EQUALS: " + dc2 + " matches");
			else
				System.out.println("EQUALS: " + dc2 + " does not match");
			if (dc3.match())
				System.out.println("AFTER: " + dc3 + " matches");
			else
				System.out.println("AFTER: " + dc3 + " does not match");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("An exception occured: " + e.getMessage());
		}
	}
}
