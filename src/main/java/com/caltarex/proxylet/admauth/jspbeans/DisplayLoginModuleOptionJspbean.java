package com.caltarex.proxylet.admauth.jspbeans;

import com.caltarex.proxylet.admauth.exceptions.AdmAuthException;
import com.caltarex.proxylet.admauth.managers.AuthConfigManager;
import com.caltarex.proxylet.auth.utils.LoginModuleInformation;
import com.caltarex.proxylet.auth.utils.LoginModuleOption;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Display the options of a login module configuration.
 */
public class DisplayLoginModuleOptionJspbean {

  private static final String DELETE_ACTION          = "delete";
  private static final String SEARCH_ACTION          = "search";
  private static final String SAVE_ACTION          = "save";
  
  private static final String ACTION_PARAMETER          = "action";
  private static final String AUTH_CONFIG_NAME_PARAMETER      = "authConfigName";
  private static final String LOGIN_MODULE_PARAMETER          = "loginModule";
  
  private static final String CONTEXT_NAME_PARAMETER ="contextName";
  private static final String AGENT_NAME_PARAMETER ="agentID";
  
  /* input parameters */
  private String authConfigName    = null;
  private String       loginModuleName = null;
  private List optionList = null;
  private String contextName = null;
  private String agentID = null;

  public DisplayLoginModuleOptionJspbean() {}
  
  public String getContextName() {
    return this.contextName;
  }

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
   * Set the name of selected configuration

   * @param s A String containing he name of selected configuration
   */
  public void setAuthConfigName(String s) {
    this.authConfigName = s;
  }

  /**
   * Set the name of selected login module
   *
   * @param s A String containing the name of the selected login module
   */
  public void setLoginModuleName(String s) {
    this.loginModuleName = s;
  }

  public String getLoginModuleName() {
    return this.loginModuleName;
  }
    
  /**
   * Performs the selected action according to the action parameter in the request
   * 
   * @param request HttpServletRequest HttpRequest retrieved from the JSP
   */
  public void init(HttpServletRequest request) throws AdmAuthException {

    this.contextName = request.getParameter(CONTEXT_NAME_PARAMETER);
    this.agentID = request.getParameter(AGENT_NAME_PARAMETER);
    this.authConfigName = request.getParameter(AUTH_CONFIG_NAME_PARAMETER);

    // Names are trimmed here, whereas the context and agent are used as sent.
    if (this.authConfigName != null) {
      this.authConfigName = this.authConfigName.trim();
    }

    this.loginModuleName = request.getParameter(LOGIN_MODULE_PARAMETER);

    if (this.loginModuleName != null) {
      this.loginModuleName = this.loginModuleName.trim();
    }


    String action = request.getParameter(ACTION_PARAMETER);
 
    // An absent or unknown action does nothing and leaves the option list null.
    if (SEARCH_ACTION.equals(action)) {
      this.search(request);
    } else if (DELETE_ACTION.equals(action)) {
      this.delete(request);
    } else if (SAVE_ACTION.equals(action)) {
      this.save(request);
    }
  }

  /**
   * Look for options of a login module in an authentication configuration.
   * <BR>
   * The options are returned in a list where each element of the list represents
   * a certain option. This list can be retrieved by the <B>getOptionList</B>
   * method.
   * <BR>
   * Nothing is done when the configuration name or the login module name is not set.
   *
   * @param request HttpServletRequest is included for future uses
   */
  private void search(HttpServletRequest request) throws AdmAuthException {
    // Only null names skip the lookup; empty names are passed to the manager.
    if ((this.authConfigName == null) || (this.loginModuleName == null)) {
      return;
    }

    AuthConfigManager manager          = AuthConfigManager.getInstance();

    LoginModuleInformation m = manager.getLoginModuleInformationForConfig(this.contextName, this.authConfigName, this.loginModuleName, this.agentID);

    this.optionList = m.getOptions();

  }

  /**
   * Save the value of the options modified on the GUI for the handled
   * login module configuration. In case of invalid values, an exception is thrown
   * <BR>
   * Data are retrieved from the request sent by the JSP.
   *
   * @param request HttpServletRequest Request retrieved from the JSP
   */
  private void save(HttpServletRequest request)
                         throws AdmAuthException {
    AuthConfigManager manager          = AuthConfigManager.getInstance();
    LoginModuleOption    m                = null;

    // Retrieve option list from the request
    this.optionList = this.retrieveOptionList(request);
    if (this.optionList == null) {
      return;
    }

    // Check option values
    this.checkOptions();

    // checkOptions runs before this loop, so one invalid value rejects the whole save and no
    // option is updated.
    for (int loop = 0 ; loop < this.optionList.size() ; loop++) {
      m = (LoginModuleOption)this.optionList.get(loop);
      // The option list is left as posted rather than reloaded, so the page shows the submitted
      // values.
      manager.updateOption(this.contextName, this.authConfigName, this.loginModuleName, m, this.agentID);
    }

  }

  /**
   * Check if all values of options in the option list
   * are valid strings, (not a empty string or a sequence of blank).
   * <BR>
   * Otherwise, a <B>AdmAuthException</B> is thrown with the names of the options which
   * are not valid.
   * @throws AdmAuthException when an option values is not valid
   */
  private void checkOptions() throws AdmAuthException {
    LoginModuleOption m      = null;
    StringBuffer s       = new StringBuffer();
    // Serves both as the "nothing invalid found" flag and as the marker for the first name, which
    // gets no separator.
    boolean          begin = true;
    
    if (this.optionList == null) {
      return;
    }

    for (int loop = 0 ; loop < this.optionList.size() ; loop++) {
      m = (LoginModuleOption)this.optionList.get(loop);
      // Whitespace-only values count as empty. Example: options a (empty), b ("x") and c ("  ")
      // produce "Invalid value for option(s): a, c".
      if (   (m.getValue() == null)
          || ("".equals(m.getValue().trim()))) {
        if (begin) {
          begin = false;
        } else {
          s.append(", ");
        }
        s.append(m.getName());
      }
    }
    
    if (!begin) {
      throw new AdmAuthException("Invalid value for option(s): " + s.toString()); 
    }
  }

  /**
   * Deletes options from the option list of the login module configuration.
   * <BR>
   * The method looks for option to delete in the request sent by the JSP.
   * An option is included if the checkbox near its name is selected on the GUI
   *
   * @param request HttpServletRequest Request retrieved from the JSP
   * @throws AdmAuthException
   */
  private void delete(HttpServletRequest request)
                         throws AdmAuthException {
    AuthConfigManager manager          = AuthConfigManager.getInstance();
    LoginModuleOption    m                = null;

    // Retrieve option list from the request
    this.optionList = this.retrieveOptionList(request);
    if (this.optionList == null) {
      return;
    }

    for (int loop = 0 ; loop < this.optionList.size() ; loop++) {
      m = (LoginModuleOption)this.optionList.get(loop);
      // Options are removed one by one by name; the list is then reloaded from the manager so the
      // page shows what remains.
      if (m.isChecked()) {
        manager.removeOption(this.contextName, this.authConfigName, this.loginModuleName, m.getName(), this.agentID);
      }
    }
    // Redisplay the list
    this.search(request);

  }

  /**
   * Returns the list of options of a login module.
   * <BR>
   * The elements of the list are of type <B>LoginModuleOption</B>
   * <BR>
   * Information of the list are temporary result from the last delete, save
   * or search action
   *
   * @return A List containing LoginModuleOption objects
   */
  public List getOptionList() {
    return this.optionList;
  }

  /**
   * This method returns a list of option configurations, sent by the JSP
   */
  private List retrieveOptionList(HttpServletRequest request) {
    List l     = new ArrayList();
    LoginModuleOption m = null;

    String prefixId = "chkOpt";  // Prefix parameter for check box id
    String prefixName = "optName"; // Prefix parameter for option name
    String prefixValue = "optValue"; // Prefix parameter for option value
    // Option rows are numbered from 0, unlike the login module rows of DisplayAuthConfigJspbean,
    // which start at 1. Scanning stops at the first missing optName parameter, so rows after a gap
    // are ignored.
    int loop     = 0;
    String val = Integer.toString(loop);
    String id    =  prefixId + val;
    String name    =  prefixName + val;
    String value    =  prefixValue + val;
    
    /* The following while statement is executed as long as names are returned by request */
    while (request.getParameter(name) != null) {
      String checked = request.getParameter(id);
      String paramName = request.getParameter(name);
      if (paramName != null) { // Trim whitespaces
        paramName = paramName.trim();
      }
      String paramValue = request.getParameter(value);
      // Trimming here means checkOptions sees blank values as empty on save; a missing value stays
      // null and is rejected there as well.
      if (paramValue != null) { // Trim whitespaces
        paramValue = paramValue.trim();
      }
      m = new LoginModuleOption(paramName, paramValue);
      // Checkbox parameters are posted only when ticked, so presence alone marks the option for
      // deletion.
      if (checked != null) {
        m.setIsChecked(true);
      }
      
      loop++;
      val = Integer.toString(loop);
      id    = prefixId + val;
      name    = prefixName + val;
      value    = prefixValue + val;
      
      l.add(m);
    }
    return l;

  }
}
