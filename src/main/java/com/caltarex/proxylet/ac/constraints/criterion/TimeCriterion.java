package com.caltarex.proxylet.ac.constraints.criterion;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.ac.interfaces.ACConstants;
import com.caltarex.proxylet.http.HttpRequest;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Class that applies an access criterion based on a given time
 */

public class TimeCriterion extends Criterion {

  /**
   * These must keep the values of ACConstants BEFORE, EQUALS and AFTER (1, 2, 3), because type is
   * stored with them and then compared directly against what compare returns.
   */
  public static final int BEFORE = 1;
  public static final int EQUALS = 2;
  public static final int AFTER = 3;

  protected static String DELIM = ":";

  protected String hourRegexp = null;
  protected String minuteRegexp = null;
  protected int type;

  /**
   * Range check is inclusive at both ends. Non-numeric text gives false instead of throwing.
   */
  private static boolean isValidInteger(String value, int from, int to) {
    try {
      int i = new Integer(value);
      if (i < from || i > to)
        return false;
      return true;
    } catch (NumberFormatException nfe) {
      return false;
    }
  }

  /**
   * TimeCriterion constructor. The caller usually specifies an hour and minutes, separated by ':'.
   * <p>
   * 
   * <u>Note:</u> if one of the Strings contains a '*' it is taken as a wildcard.
   * 
   * @param time
   *          is the hour and minutes to analyse
   * @param time_criterion
   *          can be one of <code>before</code>, <code>after</code> or <code>equals</code>.
   */
  public TimeCriterion(String time, String time_criterion) throws CriterionException {
    if (time == null || time_criterion == null)
      throw new CriterionException(210, null);

    // Only the first ':' splits the value. An index below 1 rejects both a missing ':' (-1) and an
    // empty hour (":30", index 0). For example, "9:30" gives hour "9" and minute "30", while
    // "9:30:00" leaves minute "30:00", which fails validation.
    int qIdx = time.indexOf(DELIM);
    if (qIdx < 1)
      throw new CriterionException(210, null);

    String hour = time.substring(0, qIdx);
    String minute = time.substring(qIdx + 1);

    // Hour must be 0..23 and minute 0..59, both inclusive, or exactly "*". Anything else raises
    // the same exception as a bad separator.
    hourRegexp = getRegexp(hour, 0, 23);
    minuteRegexp = getRegexp(minute, 0, 59);

    if (ACConstants.STR_BEFORE.equals(time_criterion))
      this.type = BEFORE;
    else if (ACConstants.STR_EQUALS.equals(time_criterion))
      this.type = EQUALS;
    else if (ACConstants.STR_AFTER.equals(time_criterion))
      this.type = AFTER;
    else
      throw new CriterionException(210, null);
  }

  /**
   * Returns the text unchanged once validated, so "07" stays "07". compare parses it again on
   * every match.
   */
  protected static String getRegexp(String i, int from, int to) throws CriterionException {
    if ("*".equals(i))
      return "*";
    if (!isValidInteger(i, from, to))
      throw new CriterionException(210, null);
    return i;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("[time=").append(hourRegexp).append(':').append(minuteRegexp).append("]");
    return buf.toString();
  }

  /**
   * Returns true if the time & minutes now are correct. It uses the given time & minutes information for the check
   */
  public boolean match(HttpRequest request) {
    // Uses the JVM default time zone, so the same rule can match differently on hosts set to
    // different zones.
    Calendar c = GregorianCalendar.getInstance();
    int nowHour = c.get(Calendar.HOUR_OF_DAY);
    int nowMinute = c.get(Calendar.MINUTE);
    // For equals, both fields must match, and "*" matches any value. For example, "*:00" matches
    // the first minute of every hour.
    if (this.type == EQUALS)
      return compare(nowHour, this.hourRegexp) == EQUALS && compare(nowMinute, this.minuteRegexp) == EQUALS;
    return matchRegexp(this.type, nowHour, nowMinute);
  }

  /**
   * Returns true if the time & minutes now are correct. It uses the given time & minutes information for the check
   */
  public boolean match() {
    // The request is never read, so passing null is fine here.
    return match(null);
  }

  /**
   * @return the depth of the criterion. Returns 1 for time criterion
   */
  public int getDepth() {
    return 1;
  }

  /**
   * This method is used to determine how the value passed as a parameter relates to the condition specified
   * when creating this criterion.
   * 
   * @param value
   *          the hour or minute to compare to the current time
   * @param rule
   *          the time as defined while creating this Criterion
   * @return EQUALS if the value matches the rule or the rule is a wildcard, BEFORE if the value is lower, AFTER
   *         otherwise
   */
  private static int compare(int value, String rule) {
    if ("*".equals(rule))
      return EQUALS;
    int nbRule = Integer.valueOf(rule).intValue();
    if (value == nbRule)
      return EQUALS;
    if (value < nbRule)
      return BEFORE;
    return AFTER;
  }

  /**
   * The hour decides unless it is equal; only then does the minute decide. With rule 10:30 before,
   * 9:45 and 10:15 match but 10:30 does not, so the bound is strict. A "*" hour always counts as
   * equal, so the minute alone decides every hour.
   */
  private boolean matchRegexp(int temp_operator, int hour, int minute) {
    int result = compare(hour, this.hourRegexp);
    if (result == temp_operator) {
      return true;
    }
    if (result == EQUALS) {
      result = compare(minute, this.minuteRegexp);
      if (result == temp_operator) {
        return true;
      }
    }
    return false;
  }

  private static void warn(String msg) {
    Logger.log(1, "Auth - TimeCriterion::" + msg);
  }

  private static void debug(String msg) {
    Logger.log(3, "Auth - TimeCriterion::" + msg);
  }

  /**
   * Takes the time as the first argument and prints the result of all three operators against the
   * current clock. A missing argument ends in the catch block.
   */
  public static void main(String[] args) {
    try {
      TimeCriterion tb = new TimeCriterion(args[0], "before");
      TimeCriterion tq = new TimeCriterion(args[0], "equals");
      TimeCriterion ta = new TimeCriterion(args[0], "after");
      if (tb.match())
        System.out.println("BEFORE: " + tb + " matches");
      else
        System.out.println("BEFORE: " + tb + " does not match");
      if (tq.match())
        System.out.println("EQUALS: " + tq + " matches");
      else
        System.out.println("EQUALS: " + tq + " does not match");
      if (ta.match())
        System.out.println("AFTER: " + ta + " matches");
      else
        System.out.println("AFTER: " + ta + " does not match");
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("An exception occured: " + e.getMessage());
    }

  }

}
