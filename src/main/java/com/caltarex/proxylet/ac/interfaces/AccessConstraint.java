package com.caltarex.proxylet.ac.interfaces;

import com.caltarex.proxylet.ac.constraints.AccessConstraintResult;
import com.caltarex.proxylet.http.HttpRequest;

import java.net.URL;

/**
 * This interface is used to represent one element of the XML AccessConfig flow tree. It is composed of its name,
 * a description, the action (either allow or deny), a criterion, and 2 urls (one which points toward the deny page
 * and one which points to the authentication page)
 */
public interface AccessConstraint {

  /**
   * This method is used to set the action field. This action can be one of: allow or deny
   * 
   * @param action
   *          the constraint action
   */
  public void setAction(String action);

  /**
   * This method is used to set the criterion of the constraint.
   * 
   * @param crit
   *          the criterion of the constraint
   */
  public void setCriterion(AccessCriterion crit);

  /**
   * This method is called to tell this AccessConstraint to apply its criterion to the given request, and return the
   * appropriate result.
   * 
   * @param req
   *          the current request
   */
  public AccessConstraintResult apply(HttpRequest req);

  public String getName();

  /**
   * The parameter is named descr, but it sets the value that getName returns, not the description.
   */
  public void setName(String descr);

  public String getDescription();

  public void setDescription(String descr);

  /**
   * Deny page URL, one of the two URLs described for each constraint. setDenyURL replaces it.
   */
  public URL getDenyURL();

  public void setDenyURL(URL url);

  /**
   * Authentication page URL, the second of the two URLs described for each constraint. setAuthURL
   * replaces it.
   */
  public URL getAuthURL();

  public void setAuthURL(URL url);

  public String getAuthConfigEntry();

  public void setAuthConfigEntry(String entry);
}
