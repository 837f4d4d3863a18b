/*
 * Shared constants: the before, equals and after keywords with their int codes, three-letter
 * weekday keywords, and configuration id, prefix and directory values.
 */
package com.caltarex.proxylet.ac.interfaces;

public interface ACConstants {

  /**
   * TimeCriterion matches its comparison argument against these strings with a case-sensitive
   * equals.
   */
  public static final String STR_BEFORE = "before";
  public static final String STR_EQUALS = "equals";
  public static final String STR_AFTER = "after";

  /**
   * These codes are the same 1, 2 and 3 that TimeCriterion uses for its own BEFORE, EQUALS and
   * AFTER.
   */
  public static final int BEFORE = 1;
  public static final int EQUALS = 2;
  public static final int AFTER = 3;

  public static final String STR_MONDAY = "mon";
  public static final String STR_TUESDAY = "tue";
  public static final String STR_WEDNESDAY = "wed";
  public static final String STR_THURSDAY = "thu";
  public static final String STR_FRIDAY = "fri";
  public static final String STR_SATURDAY = "sat";
  public static final String STR_SUNDAY = "sun";

  public static final int DB_AC_AUTH_CONFIG_ID = 61;
  public static final String AC_CONFIG_PREFIX = "1";
  public static final String AC_CONFIG_DIRECTORY = "acxml/";

};
