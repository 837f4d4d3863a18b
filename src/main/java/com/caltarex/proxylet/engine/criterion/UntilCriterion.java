package com.caltarex.proxylet.engine.criterion;

import alcatel.tess.hometop.gateways.tracer.TracerManager;

import com.caltarex.proxylet.ProxyletData;

import java.util.Calendar;

/**
 * Until Criterion Class
 */
public class UntilCriterion extends Criterion {

  private CalendarCriterion criterion;

  /**
   * <code>UntilCriterion</code> constructor
   *
   * @param criterion the calendar criterion
   */
  private UntilCriterion(CalendarCriterion criterion) {
    this.criterion = criterion;
  }

  protected CalendarCriterion getCriterion() {
    return criterion;
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.Criterion#match(com.caltarex.proxylet.ProxyletData)
   */
  public int match(ProxyletData req) {
    // Evaluated against the current clock on every call, so the same request can match at one
    // moment and not later.
    return criterion.until(Calendar.getInstance()) ? 1 : 0;
  }

  /**
   * Returns a String representation of the criterion in the form
   * [ until CalendarCriterion ].
   */
  public String toString() {
    return "[ until " + criterion.toString() + " ]";
  }

  /**
   * Returns an instance of the appropriate subclass associated to the
   * "criterion" parameter.
   *
   * @return an instance of the appropriate criterion class.
   */
  public static Criterion getInstance(CalendarCriterion criterion) {
    return new UntilCriterion(criterion);
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.Criterion#includes(com.caltarex.proxylet.engine.criterion.Criterion)
   */
  public boolean includes(Criterion c) {
    TracerManager.getThreadTracer().logDebug("\t" + this + " includes ? " + c);

    if (c instanceof UntilCriterion) {
      CalendarCriterion cc = ((UntilCriterion) c).getCriterion();
      // Only limits of the same CalendarCriterion class are compared. For example, "until 17:00"
      // includes "until 18:00" because 1020 <= 1080.
      if (criterion.getClass().getName().equals(cc.getClass().getName())) {
        return criterion.getValue() <= cc.getValue();
      } else {
        return false;
      }
    } else {
      return super.includes(c);
    }
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.Criterion#excludes(com.caltarex.proxylet.engine.criterion.Criterion)
   */
  public boolean excludes(Criterion c) {
    TracerManager.getThreadTracer().logDebug("\t" + this + " excludes ? " + c);

    // Excludes a FromCriterion of the same kind only when this limit is strictly earlier. For
    // example, until 9:00 (540) against from 10:00 (600) gives true; equal values do not exclude.
    if (c instanceof FromCriterion) {
      CalendarCriterion cc = ((FromCriterion) c).getCriterion();
      if (criterion.getClass().getName().equals(cc.getClass().getName())) {
        return criterion.getValue() < cc.getValue();
      } else {
        return false;
      }
    } else {
      return super.excludes(c);
    }
  }

  /* (non-Javadoc)
   * @see com.caltarex.proxylet.engine.criterion.Criterion#getDepth()
   */
  public int getDepth() {
    // One level for this wrapper plus the depth of the wrapped criterion.
    return 1 + criterion.getDepth();
  }

}
