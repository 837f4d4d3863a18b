package com.caltarex.proxylet.ac.interfaces;

import com.caltarex.proxylet.auth.exceptions.AuthenticationRequiredException;
import com.caltarex.proxylet.http.HttpRequest;

/**
 * This interface is implemented by all the criteria, so that they share a common type.
 */
public interface AccessCriterion {

  /**
   * This method should return true if and only if the given request matches the criterion condition
   * 
   * @param pRequest
   *          the request that must be matched against the condition. This request may be null. In this case, the
   *          criterion may use a default value.
   * @return true if and only if the request matches the criterion rule.
   */
  public boolean match(HttpRequest pRequest) throws AuthenticationRequiredException;
}
