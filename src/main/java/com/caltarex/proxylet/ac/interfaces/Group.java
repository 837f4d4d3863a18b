package com.caltarex.proxylet.ac.interfaces;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A principal that has other principals as members.
 */
public interface Group extends Principal {

  public boolean addMember(Principal user);

  public boolean removeMember(Principal user);

  public boolean isMember(Principal member);

  public Enumeration members();
}
