/*
 * Role principal identified only by its role name; equality accepts any RolePrincipal whose
 * getName matches, and the hash comes from the "RoleName : name" text.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.interfaces.RolePrincipal;

public class RolePrincipalImpl implements RolePrincipal {
  
  private String roleName = null;
  
  
  /**
   * Constructor.
   * @param rolename
   */
  public RolePrincipalImpl(String rolename) {
      this.roleName = rolename; 
  }
  
  
  /**
   * Equality predicate.
   */
  public boolean equals(Object obj){
      // Checks against the RolePrincipal interface rather than this class, so equality is decided
      // by name alone.
      if (!(obj instanceof RolePrincipal))
          return false;
      
    RolePrincipal p = (RolePrincipal)obj;
    return roleName.equals(p.getName());
  }


  /*
   * (non-Javadoc)
   * @see java.security.Principal#getName()
   */
  public String getName() {
        return roleName;
  }
  
  /**
   * Returns string representing this object
   * Formatted as:
   * 		RoleName : xxxxxxx 
   * @return
   */
  public String toString() {
	  StringBuffer sb = new StringBuffer();
	  sb.append("RoleName").append(" : ").append(roleName) ;
      return sb.toString(); 
  }
  
  public int hashCode() {
    return ( toString().hashCode());
  }    

}
