package com.caltarex.proxylet.admauth.jspbeans;

import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.admauth.exceptions.AdmAuthException;
import com.caltarex.proxylet.admauth.managers.AuthConfigManager;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is the supporting bean for the <B>addAuthConfig.jsp</B> JSP
 * The available action is add a new configuration.
 * The name of the configuration to add is retrieved from the HttpRequest
 * The action is initiated at bean construction time using the <B>init</B> method
 */
public class AddAuthConfigJspbean {

  /* Action */
  private String authConfigName = null;
  private String contextName      = null;
  private String add            = null;
  private boolean  addOK          = false;
  private String agentID          = null;
  
  public AddAuthConfigJspbean() {}

  /**
   * Initialize and perform the action. The request is used to retrieve some
   * parameters for the beans and to know which action to perform
   * 
   * @param request HttpServletRequest to retrieve parameters associated to the current
   * 				client request
   * @throws AdmAuthException
   */
  public void init(HttpServletRequest request)
          throws AdmAuthException {

    // Fields are filled before any action, so the getters reflect the request even when no
    // addition is performed.
    this.retrieveParameters(request);
    
    // Only a non-blank "add.x", posted by the image submit button, triggers the addition;
    // otherwise the bean just carries the parameters back to the page.
    if ((this.add != null) && (!"".equals(this.add.trim()))) {
      this.addAuthConfig();
    }
  
  }

  public boolean addOK() {
    return this.addOK;
  }
  /**
   * Retrieve bean parameters from the client request
   * 
   * @param request HttpServletRequest to retrieve parameters
   */
  private void retrieveParameters(HttpServletRequest request) {

    this.authConfigName = request.getParameter("authConfigName");
    this.contextName    = request.getParameter("contextName");
    this.agentID          = request.getParameter("agentID");
    
    if (this.authConfigName != null) { // trim whitespaces
      this.authConfigName = this.authConfigName.trim();
    }

    this.add = request.getParameter("add.x");

  }

  /**
   * Add a configuration through the <B>AuthConfigManager</B>.
   * An <B>AdmAuthException</B> is thrown when the configuration name is empty.
   */
  private void addAuthConfig() throws AdmAuthException {
    AuthConfigManager  manager  = AuthConfigManager.getInstance();

    // The name was already trimmed in retrieveParameters, so a whitespace-only name is rejected
    // here as well.
    if ((this.authConfigName == null) || ("".equals(this.authConfigName.trim()))) {
      throw new AdmAuthException(
              "Invalid configuration name.");
    }

    manager.addAuthConfig(this.contextName,
                          this.authConfigName, this.agentID);
    
    // Set only after the manager call returns; an exception from it leaves addOK false.
    this.addOK = true;
    
  }

  /**
   * Returns the context name associated to the bean
   */
  public String getContextName() {
    return this.contextName;
  }

  /**
   * Returns the name of the configuration to add
   */
  public String getAuthConfigName() {
    return this.authConfigName;
  }
  
  /**
   * Returns the name of the agent associated to the bean
   */
  public String getAgentName() {
    return this.agentID;
  }

  /**
   * Set the name of the configuration to add
   *
   * @param authConfigName A <B>String</B> representing the name of the configuration to add
   */
  public void setAuthConfigName(String authConfigName) {
    this.authConfigName = authConfigName;
  }

  /**
   * Method to know if the configuration exists
   */
  public boolean isConfigurationSet() {
    byte[] xml = null;

    // Looks at the stored authentication XML for the context and agent as a whole, not at
    // authConfigName; any failure while reading counts as no configuration.
    try {
      xml = XMLUtils.getAuthConfigAsByte(this.contextName, this.agentID);
      if (xml == null) { // No configuration set
        return false;
      } else {
        return true;
      }
    } catch (Exception ex) {
      return false;
    } 
  }
}
