/*
 * Keeps a name and the groups the principal belongs to. addToGroup skips a group already present
 * by its equals, so each group is held at most once. Both equals and hashCode use only the name,
 * and a null name is handled too.
 */
package com.caltarex.proxylet.ac.utils;

import com.caltarex.proxylet.ac.interfaces.Group;
import com.caltarex.proxylet.ac.interfaces.NxPrincipal;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A named principal that keeps the groups it belongs to. Principals are equal when their names
 * are.
 */
public class NxPrincipalImpl implements NxPrincipal
{

  protected String name = null;

  /**
   * Adding a group here does not add this principal to that group's members.
   */
  protected Vector groups = new Vector();

  public NxPrincipalImpl() {
  }

  public NxPrincipalImpl(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void addToGroup(Group group) {
    if (!this.groups.contains(group)) {
      this.groups.add(group);
    }
  }

  public void removeFromGroup(Group group) {
    this.groups.remove(group);
  }

  /**
   * The Enumeration reads the live Vector, so changes made while enumerating show through.
   */
  public Enumeration getGroups() {
    return this.groups.elements();
  }

  public boolean equals(Object o) {
    if (!(o instanceof NxPrincipalImpl)) {
      return false;
    }
    String other = ((NxPrincipalImpl)o).getName();
    return (this.name == null) ? (other == null) : this.name.equals(other);
  }

  public int hashCode() {
    return (this.name == null) ? 0 : this.name.hashCode();
  }

  /**
   * Returns null while no name is set.
   */
  public String toString() {
    return this.name;
  }

}
