package com.caltarex.proxylet.auth.utils;

import java.security.Principal;

/**
 * This is an empty principal class that is added to a subject after
 * it has been stored in the cache. During the authentication, it allows
 * the authenticator to check if a user has already been saved into the
 * cache.
 */
public class CachePrincipal implements Principal {
  /**
   * Every instance has the same name. Only the class matters when a subject is checked with
   * getPrincipals(CachePrincipal.class).
   */
  private static final String NAME = "CACHE_PRINCIPAL";

  public String getName() {
    return NAME;
  }
}
