package com.caltarex.proxylet.ac.interfaces;

import java.io.Serializable;
import java.security.Principal;
import com.caltarex.proxylet.ac.interfaces.Group;
import java.util.Enumeration;

/**
 * This interface allows the user to get all the groups for a given principal.
 * 
 */
public interface NxPrincipal
    extends Principal, Serializable {

  /**
   * Adds this principal to a group. No information is returned to the caller on the method success or failure.
   * 
   * @param group
   *          the group we want to be added in.
   */
  public void addToGroup(Group group);

  /**
   * Removes this principal from a group. No information is returned to the caller on the method success or failure.
   * 
   * @param group
   *          the group we want to be removed from.
   */
  public void removeFromGroup(Group group);

  /**
   * This method is used to retrieve all the groups this principal belongs to. It then returns the corresponding
   * Enumeration
   */
  public Enumeration getGroups();
}
