/*
 * Identity principal that wraps one MSISDN string, reports the type constant MSISDN, and compares
 * and hashes by that string alone.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.interfaces.IdentityPrincipal;

public class MSISDNPrincipal implements IdentityPrincipal {

  public static final String TYPE = "MSISDN";
  private String msisdn = null;

  /**
   * Constructor
   */
  public MSISDNPrincipal(String aMSISDN) {
    this.msisdn = aMSISDN;
  }

  /**
   * Equality predicate.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof MSISDNPrincipal))
      return false;

    MSISDNPrincipal p = (MSISDNPrincipal) obj;
    // Compares against the other principal's getName, so two instances holding the same MSISDN are
    // equal.
    return msisdn.equals(p.getName());
  }

  /**
   * Get Principal type
   */
  public String getType() {
    return MSISDNPrincipal.TYPE;
  }

  /**
   * Get MSISDN Name
   */
  public String getName() {
    return msisdn;
  }

  /**
   * Returns string representing this object Formatted as: MSISDN : xxxxxxx
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("MSISDN").append(" : ").append(msisdn);
    return sb.toString();
  }

  public int hashCode() {
    // Hashes the "MSISDN : value" text, so principals equal by MSISDN also share a hash code.
    return (toString().hashCode());
  }
}
