package com.caltarex.proxylet.ac.utils;

import com.caltarex.proxylet.ac.interfaces.NxPrincipal;

import java.security.Principal;
import com.caltarex.proxylet.ac.interfaces.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A group that records membership on both sides: the member's own group references and this
 * Vector.
 */
public class GroupImpl extends NxPrincipalImpl implements Group
{

  protected Vector members = null;

  public GroupImpl() {
    this.members = new Vector();
  }

  public GroupImpl(String name) {
    this.name = name;
    this.members = new Vector();
  }

  /**
   * Members must be NxPrincipal, or the cast throws ClassCastException. A principal already
   * present (by equals) returns false and its group references are left untouched.
   */
  public boolean addMember(Principal p) {
    if (!(this.members.contains(p))) {
      /* first : add an Group Ref to the members */
      ((NxPrincipal)p).addToGroup(this);
      /* and add reference to the member to the Vector */
      return (this.members.add(p));
    }
    return false;
  }

  public boolean isMember(Principal p) {
    if ((this.members.contains(p))) {
      return true;
    }
    return  false;
  }

  public Enumeration members() {
    return (this.members.elements());
  }

  /**
   * An absent principal returns false without touching its group references. Otherwise the
   * member's reference to this group is removed first.
   */
  public boolean removeMember(Principal p) {
    if ((this.members.contains(p))) {
      /* first : remove the Group ref of the member */
      ((NxPrincipal)p).removeFromGroup(this);
      /* and remove reference to the member to the Vector */
      return (this.members.remove(p));
    }
    return false;
  }

}
