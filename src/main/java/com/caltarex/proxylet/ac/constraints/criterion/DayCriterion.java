package com.caltarex.proxylet.ac.constraints.criterion;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.http.HttpRequest;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A DayCriterion matches according to the current day of week.
 */
public class DayCriterion extends Criterion {

	/** Constant for 'before' criterion */
	public static final int BEFORE = 1;

	/** Constant for 'equals' criterion */
	public static final int EQUALS = 2;

	/** Constant for 'after' criterion */
	public static final int AFTER = 3;

	protected int day;
	protected int type;
	protected TimeCriterion tc = null;

	/**
	 * Constructs a DayCriterion
	 * 
	 * @param d
	 *            the day of week according to the mon, tue, wed, thu, fri, sat
	 *            or sun syntax
	 * @param type
	 *            the type of DayCriterion 'before', 'after' or 'equals'
	 */
	public DayCriterion(String d, String type) throws CriterionException {
		if (d == null || "".equals(d.trim()) || type == null)
			throw new CriterionException(230, null);
		// An empty or blank day and an unknown type both raise error 230.
		day = getDay(d);
		if ("before".equals(type))
			this.type = BEFORE;
		else if ("equals".equals(type))
			this.type = EQUALS;
		else if ("after".equals(type))
			this.type = AFTER;
		else
			throw new CriterionException(230, null);
	}

	/**
	 * Constructs a DayCriterion
	 * 
	 * @param day
	 *            the day of week according to the mon, tue, wed, thu, fri, sat
	 *            or sun syntax
	 * @param time
	 *            the time field, or null
	 * @param type
	 *            the type of DayCriterion 'before', 'after' or 'equals'
	 */
	public DayCriterion(String day, String time, String type)
			throws CriterionException {
		this(day, type);
		if (time != null)
			tc = new TimeCriterion(time, type);
	}

	/**
	 * Accepts only the lowercase three-letter forms, compared exactly and untrimmed, so " mon" or
	 * "Mon" fail.
	 */
	protected static int getDay(String d) throws CriterionException {
		if (d == null)
			throw new CriterionException(230, null);
		if ("mon".equals(d))
			return Calendar.MONDAY;
		if ("tue".equals(d))
			return Calendar.TUESDAY;
		if ("wed".equals(d))
			return Calendar.WEDNESDAY;
		if ("thu".equals(d))
			return Calendar.THURSDAY;
		if ("fri".equals(d))
			return Calendar.FRIDAY;
		if ("sat".equals(d))
			return Calendar.SATURDAY;
		if ("sun".equals(d))
			return Calendar.SUNDAY;
		throw new CriterionException(230, null);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Prints the Calendar constant number rather than the abbreviation.
		sb.append("[day=").append(day).append(']');
		return sb.toString();
	}

	public boolean match(HttpRequest httpRequest) {
		Calendar cal = GregorianCalendar.getInstance();
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so "before" and "after" order the week
		// from Sunday. For example, "before mon" matches only on Sunday.
		int d = cal.get(Calendar.DAY_OF_WEEK);
		if (type == EQUALS)
			return (d == day && matchTime(httpRequest));
		else if (type == BEFORE) {
			if (d < day)
				return true;
			if (d > day)
				return false;
			return matchTime(httpRequest);
		} else if (type == AFTER) {
			if (d > day)
				return true;
			if (d < day)
				return false;
			return matchTime(httpRequest);
		}
		return false;
	}

	/**
	 * Without a time criterion, the same day matches only for EQUALS, so "before" and "after"
	 * exclude the given day itself.
	 */
	private boolean matchTime(HttpRequest httpRequest) {
		if (tc == null)
			return (type == EQUALS);
		return tc.match(httpRequest);
	}

	public boolean match() {
		return match((HttpRequest) null);
	}

	private static void warn(String msg) {
		Logger.log(1, "Auth - DayCriterion::" + msg);
	}

	private static void debug(String msg) {
		Logger.log(3, "Auth - DayCriterion::" + msg);
	}

	public int getDepth() {
		return 1;
	}

	public static void main(String[] args) {
		try {
			DayCriterion dc1 = new DayCriterion(args[0], "before");
			DayCriterion dc2 = new DayCriterion(args[0], "equals");
			DayCriterion dc3 = new DayCriterion(args[0], "after");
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
