package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.interfaces.IdentityPrincipal;

public class UserIdPrincipal implements IdentityPrincipal {

  public static final String TYPE = "USERID";
  private String userid = null;

  /**
   * Constructor.
   * 
   * @param userid
   */
  public UserIdPrincipal(String userid) {
    this.userid = userid;
  }

  /**
   * Equality predicate.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof UserIdPrincipal))
      return false;

    UserIdPrincipal p = (UserIdPrincipal) obj;
    return userid.equals(p.getName());
  }

  /**
   * Get Principal type
   */
  public String getType() {
    return UserIdPrincipal.TYPE;
  }

  /**
   * Get UserId Name
   */
  public String getName() {
    return userid;
  }

  /**
   * Returns string representing this object Formatted as: USERID : xxxxxxx
   * 
   * @return
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("USERID").append(" : ").append(userid);
    return sb.toString();
  }

  public int hashCode() {
    return (toString().hashCode());
  }
}
