package com.caltarex.proxylet.engine.criterion;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import java.util.Calendar;

/**
 * Time Criterion Class
 */
public class TimeCriterion extends CalendarCriterion {

  /**
   * Minutes since midnight, from 0 to 1439.
   */
  private int time;

  /**
   * <code>TimeCriterion</code> constructor
   * 
   * @param criterion
   *          the criterion String
   * @throws CriterionException
   */
  private TimeCriterion(String criterion) throws CriterionException {
    if (criterion == null) {
      throw new CriterionException(230, criterion);
    }
    try {
      criterion = criterion.trim();
      // Needs a ':' with at least one character on each side. For example, " 9 : 05 " parses to 9
      // and 5, giving 545.
      int i = criterion.indexOf(':');
      if (i == -1 || i == 0 || i == criterion.length() - 1)
        throw new CriterionException(230, criterion);
      int hours = Integer.parseInt(criterion.substring(0, i).trim());
      int minutes = Integer.parseInt(criterion.substring(i + 1).trim());
      // Out-of-range parts such as "24:00" or "9:60" fail with the same code 230 as a malformed
      // string.
      if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59)
        throw new CriterionException(230, criterion);
      time = hours * 60 + minutes;
    } catch (NumberFormatException e) {
      throw new CriterionException(230, criterion);
    }
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.CalendarCriterion#getValue()
   */
  public int getValue() {
    return time;
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.CalendarCriterion#getValue(java.util.Calendar)
   */
  public int getValue(Calendar c) {
    // Same unit as time. Seconds are ignored, so any moment from 9:05:00 to 9:05:59 gives 545.
    return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
  }
  /**
   * Returns a String representation of the criterion in the form
   * [time=h:mi].
   */
  public String toString() {
    int hours = time / 60;
    int minutes = time % 60;
    // Minutes are padded to two digits, so 545 prints as "[time=9:05]".
    String minutesStr = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
    return "[time=" + hours + ':' + minutesStr + "]";
  }

  /**
   * Returns an instance of the appropriate subclass associated to the
   * "criterion" parameter.
   *
   * @return an instance of the appropriate criterion class.
   * @throws CriterionException
   */
  public static Criterion getInstance(String criterionString)
      throws CriterionException {
    // The string reaches the time parser only when CalendarCriterion.getInstance returns null for
    // it.
    Criterion criterion = CalendarCriterion.getInstance(criterionString);
    if (criterion != null) {
      return criterion;
    } else {
      return new TimeCriterion(criterionString);
    }
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.Criterion#includes(com.caltarex.proxylet.engine.criterion.Criterion)
   */
  public boolean includes(Criterion c) {
    TracerManager.getThreadTracer().logDebug("\t" + this + " includes ? " + c);

    // Time criteria include each other only when they hold the same minute; excludes() excludes
    // every other minute.
    if (c instanceof TimeCriterion)
      return this.time == ((TimeCriterion) c).getValue();
    else
      return super.includes(c);
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.Criterion#excludes(com.caltarex.proxylet.engine.criterion.Criterion)
   */
  public boolean excludes(Criterion c) {
    TracerManager.getThreadTracer().logDebug("\t" + this + " excludes ? " + c);
    
    if (c instanceof TimeCriterion)
      return this.time != ((TimeCriterion) c).getValue();
    else
      return super.excludes(c);
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.Criterion#equals(java.lang.Object)
   */
  public boolean equals(Object o) {
    if (o instanceof TimeCriterion) {
      return this.time == ((TimeCriterion) o).getValue();
    } else {
      return false;
    }
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.Criterion#getDepth()
   */
  public int getDepth() {
    return 1;
  }

}
