package com.caltarex.proxylet.admauth.jspbeans;

import com.caltarex.proxylet.admauth.exceptions.AdmAuthException;
import com.caltarex.proxylet.admauth.managers.AuthConfigManager;
import com.caltarex.proxylet.auth.utils.LoginModuleDefinition;
import com.caltarex.proxylet.auth.utils.LoginModuleInformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Class to support JSP used to handle login module addition
 * in authentication configurations
 */
public class AddLoginModuleJspbean {

  /* Input parameters */
  private String       authConfigName  = null;
  private String       loginModuleName = null;
  private String       invokationOrder = null;
  private String       controlFlag     = null;
  private List         loginModuleList = null;
  private String       contextName     = null;
  private String       apply         = null;
  private boolean        addOK           = false;
  private String agentID        = null;
  
  public AddLoginModuleJspbean() {}

  /**
   * Performs initialization based on the parameters retrieve from
   * the client request
   * 
   * @param request HttpServletRequest to retrieve parameters associated to the current
   * 				client request
   * @throws AdmAuthException
   */
  public void init(HttpServletRequest request)
          throws AdmAuthException {

    // Parameters are trimmed on retrieval, so a padded number such as " 3 " still parses as an
    // invokation order.
    this.retrieveParameters(request);

    // Exactly one branch runs: after an addition the module list is not loaded, so
    // getLoginModuleList and getLoginModuleNameList return null.
    if ((this.apply != null) && (!"".equals(this.apply.trim()))) {
      this.addLoginModule();
    } else {
      this.loadLoginModuleList();
    }
  }

  public boolean addOK() {
    return this.addOK;
  }
  
  /**
   * Retrieves local variables from parameters retrieve from the request
   * 
   * @param request HttpServletRequest to retrieve parameters
   */
  private void retrieveParameters(HttpServletRequest request) {
    this.contextName = request.getParameter("contextName");
    this.agentID       = request.getParameter("agentID");

    this.authConfigName = request.getParameter("authConfigName");

    if (this.authConfigName != null) { // trim whitespaces
      this.authConfigName = this.authConfigName.trim();
    }

    this.loginModuleName = request.getParameter("lmName");

    if (this.loginModuleName != null) { // trim whitespaces
      this.loginModuleName = this.loginModuleName.trim();
    }

    this.invokationOrder = request.getParameter("lmOrder");

    if (this.invokationOrder != null) { // trim whitespaces
      this.invokationOrder = this.invokationOrder.trim();
    }

    this.controlFlag = request.getParameter("lmControlFlag");

    if (this.controlFlag != null) { // trim whitespaces
      this.controlFlag = this.controlFlag.trim();
    }

    this.apply     = request.getParameter("apply.x");
  }

  /**
   * Load the list of login module definitions for the configuration
   * <BR>
   * A reference to the list is kept in the bean for future retrieval through the
   * {@link #getLoginModuleList getLoginModuleList} method
   * 
   * @throws AdmAuthException
   */
  private void loadLoginModuleList() throws AdmAuthException {
    AuthConfigManager manager   = AuthConfigManager.getInstance();

    // Kept as returned by the manager; getLoginModuleNameList expects its elements to be
    // LoginModuleDefinition objects.
    this.loginModuleList = manager.getLoginModuleDefListForConfig(this.contextName, this.authConfigName, this.agentID);

  }

  /**
   * Returns a list containing names of the loaded login module definitions
   */
  public List getLoginModuleNameList() {
    // Null is passed through when no list was loaded, for instance after an addition.
    if (this.loginModuleList == null) {
      return null;
    }

    List l = new ArrayList();
    LoginModuleDefinition lmDef = null;
    // Names are collected in the list's own order; an element of another type raises
    // ClassCastException.
    for (Iterator it = this.loginModuleList.iterator(); it.hasNext(); ) {
      lmDef = (LoginModuleDefinition)it.next();
      l.add(lmDef.getLoginModuleName());
    }
    
    return l;
  }

  /**
   * Adds a login module configuration to the authentication configuration
   * 
   * @throws AdmAuthException Thrown when the order value is invalid
   */
  private void addLoginModule() throws AdmAuthException {
    AuthConfigManager manager  = AuthConfigManager.getInstance();
    LoginModuleInformation lmInfo = new LoginModuleInformation();
    Integer order = null;

    try {
      // A missing order also ends here, since a null string fails to parse with
      // NumberFormatException; any other integer, including zero or negative values, is accepted.
      order = new Integer(this.invokationOrder);
    } catch (NumberFormatException numFormatEx) {
      throw new AdmAuthException("Invalid invokation order number");
    }

    lmInfo.setInvokationOrder(order);
    lmInfo.setControlFlag(this.controlFlag);
    lmInfo.setLoginModuleName(this.loginModuleName);

    // The name must be set on lmInfo before this call, which receives it to look up the module's
    // initial options; those options are attached before the module is added.
    List l = manager.getInitLoginModuleOptions(this.contextName, lmInfo, this.agentID);

    lmInfo.setOptions(l);

    manager.addLoginModuleConfig(this.contextName, this.authConfigName, lmInfo, this.agentID);

    // Reached only when both manager calls return without exception.
    this.addOK = true;

  }

  /**
   * Returns the numerical value of the invokation order defined
   * for the new login module configuration
   */
  public String getInvokationOrder() {
    return this.invokationOrder;
  }

  /**
   * Set the invokation order for the new login module configuration
   *
   * @param s A String containing the invoaktion order of the new login module
   *          configurtion to add
   */
  public void setInvokationOrder(String s) {
    this.invokationOrder = s;
  }

  /**
   * Returns the context name associated to the bean
   */
  public String getContextName() {
    return this.contextName;
  }

  /**
   * Returns the name of the readed configuration
   */
  public String getAuthConfigName() {
    return this.authConfigName;
  }

  /**
   * Returns the control flag for the new login module configuration
   */
  public String getControlFlag() {
    return this.controlFlag;
  }

  /**
   * Set the control flag for the new login module configuration
   *
   * @param s A String containing the control flag to set
   */
  public void setControlFlag(String s) {
    this.controlFlag = s;
  }

  /**
   * Set the name of selected login module
   *
   * @param s A String containing the name of selected login module
   */
  public void setLoginModule(String s) {
    this.loginModuleName = s;
  }

  /**
   * Get the name of selected login module
   *
   * @return A String containing the name of selected login module
   */
  public String getLoginModuleName() {
    return this.loginModuleName;
  }

  /**
   * Get the list of available login module configurations
   */
  public List getLoginModuleList() {
    return this.loginModuleList;
  }

  /**
   * Set the list of available login module configurations
   *
   * @param l A List containing the login module configurations
   */
  public void setLoginModuleList(List l) {
    this.loginModuleList = l;
  }
  
  
  /**
   * Returns the name of the agent associated to the bean
   */
  public String getAgentName() {
    return this.agentID;
  }
}
