package com.caltarex.proxylet.admauth.jspbeans;

import com.caltarex.proxylet.admauth.exceptions.AdmAuthException;
import com.caltarex.proxylet.admauth.managers.AuthConfigManager;
import com.caltarex.proxylet.auth.utils.LoginModuleInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Display the login module configurations of an authentication configuration.
 */
public class DisplayAuthConfigJspbean {

  private static final String DELETE_ACTION          = "delete";
  private static final String SEARCH_ACTION          = "search";
  private static final String SAVE_ACTION          = "save";
  
  private static final String ACTION_PARAMETER          = "action";
  private static final String AUTH_CONFIG_NAME_PARAMETER      = "authConfigName";
  private static final String CONTEXT_NAME_PARAMETER ="contextName";
  private static final String AGENT_NAME_PARAMETER ="agentID";
  
  /* input parameters */
  private String contextName       = null;
  private String       authConfigName    = null;
  private List loginModuleList = null;
  private String agentID = null;

  public DisplayAuthConfigJspbean() {}

  /**
   * Performs the selected action according to the action parameter in the request
   * 
   * @param request HttpServletRequest HttpRequest retrieved from the JSP
   */
  public void init(HttpServletRequest request) throws AdmAuthException {

    this.authConfigName = request.getParameter(AUTH_CONFIG_NAME_PARAMETER);
    this.contextName    = request.getParameter(CONTEXT_NAME_PARAMETER);
    this.agentID          = request.getParameter(AGENT_NAME_PARAMETER);
    
    String action = request.getParameter(ACTION_PARAMETER);

    // An absent or unknown action does nothing and leaves the login module list null.
    if (SEARCH_ACTION.equals(action)) {
      this.search(request);
    } else if (DELETE_ACTION.equals(action)) {
      this.delete(request);
    } else if (SAVE_ACTION.equals(action)) {
      this.save(request);
    }
  }

   public String getContextName() {
    return this.contextName;
  }

  /**
   * Returns the name of the agent associated to the bean
   */
  public String getAgentName() {
    return this.agentID;
  }

  public String getAuthConfigName() {
    return this.authConfigName;
  }

  public List getLoginModuleList() {
    return this.loginModuleList;
  }

  /**
   * Look for login module configurations of an authentication configuration.
   * <BR>
   * The method records the list in a local attribute. This list can be retrieved by the
   * <B>getLoginModuleList</B> method.
   * Nothing is done when no configuration name is set.
   *
   * @param request HttpServletRequest Request retrieved from the JSP
   * @throws AdmAuthException
   */
  private void search(HttpServletRequest request)
                         throws AdmAuthException {
    // Only a null name skips the lookup; an empty name is passed to the manager.
    if (this.authConfigName == null) {
      return;
    }

    AuthConfigManager manager         = AuthConfigManager.getInstance();
     
    this.loginModuleList = manager.getLoginModuleListForConfig(this.contextName, this.authConfigName, this.agentID);
    
  }

  /**
   * Returns a flag specifying if all LoginModuleInformation contained in the
   * specified list are marked as checked
   */
  private boolean allLoginModuleSelected(List l) {
    for (int loop = 0 ; loop < l.size() ; loop++) {
      if (!(((LoginModuleInformation)l.get(loop)).isChecked())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Deletes login module configurations from the authentication configuration.
   * <BR>
   * The method looks for configurations to delete in the request sent by the JSP.
   * A configuration is flagged for deletion when the checkbox near its name is selected on the GUI
   *
   * @param request HttpServletRequest Request retrieved from the JSP
   * @throws AdmAuthException Thrown when all login modules of the default configuration are selected
   */
  private void delete(HttpServletRequest request)
                         throws AdmAuthException {
    AuthConfigManager manager          = AuthConfigManager.getInstance();
    LoginModuleInformation    l                = null;

    // Retrieve login moudle list from the request
    this.loginModuleList = this.retrieveLoginModuleList(request);
    if (this.loginModuleList == null) {
      return;
    }
    // The check runs before any removal, so a rejected request deletes nothing.
    // allLoginModuleSelected returns true for an empty list, so a delete on "other" with no rows
    // posted is rejected too.
    if (   ("other".equals(this.authConfigName))
        && (this.allLoginModuleSelected(this.loginModuleList))) {
      throw new AdmAuthException(
              "Default configuration must have at least one login module!");
    }
    // Each checked module is removed by its own manager call; the list is then reloaded from the
    // manager, replacing the posted one.
    for (int loop = 0 ; loop < this.loginModuleList.size() ; loop++) {
      l = (LoginModuleInformation)this.loginModuleList.get(loop);
     if (l.isChecked()) {
        manager.removeLoginModule(this.contextName, this.authConfigName, l.getLoginModuleName(), this.agentID);
      }
    }
    // Redisplay the list
    this.search(request);

  }

  /**
   * Save the order of loginModules modified on the GUI
   */
  private void save(HttpServletRequest request)
                         throws AdmAuthException {
    AuthConfigManager manager          = AuthConfigManager.getInstance();
    LoginModuleInformation    lmInfo = null;

    // Retrieve login moudle list from the request
    this.loginModuleList = this.retrieveLoginModuleList(request);
    if (this.loginModuleList == null) {
      return;
    }

    // Sort list
    Collections.sort(this.loginModuleList, new LoginModuleInformationComparator());

    // The list was sorted by order and name just above, so updates are applied in that sequence.
    for (int loop = 0 ; loop < this.loginModuleList.size() ; loop++) {
      lmInfo = (LoginModuleInformation)this.loginModuleList.get(loop);
      // The form posts no options, so each module's stored options are fetched and attached,
      // letting the update carry them along with the posted order and flag.
      lmInfo.setOptions(manager.getOptionsForLoginModuleConfig(this.contextName, lmInfo.getLoginModuleName(), this.agentID, this.authConfigName));
      manager.updateLoginModule(this.contextName,
                                this.authConfigName,
                                lmInfo.getLoginModuleName(),
                                lmInfo, this.agentID);
    }

  }

  /**
   * This method returns a list of loginModule configurations, sent by the JSP
   */
  private List retrieveLoginModuleList(HttpServletRequest request) {
    List l     = new ArrayList();
    LoginModuleInformation lmInfo = null;

    String prefixId = "chkOpt";  // Prefix parameter for check box id
    String prefixName = "lmName"; // Prefix parameter for login module name
    String prefixOrder = "lmOrder"; // Prefix parameter for login module order
    String prefixFlag = "lmControlFlag"; // Prefix parameter for login module control flag
    // Row indices start at 1 and scanning stops at the first index with no lmName parameter, so a
    // gap drops all later rows. Example: lmName1, lmName2 and lmName4 give two entries.
    int loop     = 1;
    String val = Integer.toString(loop);
    String id    =  prefixId + val;
    String name    =  prefixName + val;
    String order    =  prefixOrder + val;
    String flag    =  prefixFlag + val;
    Integer orderInt = null;
    
    /* The following while statement is executed as long as names are returned by request */
    while (request.getParameter(name) != null) {
      String checked = request.getParameter(id);
      String paramNameVal = request.getParameter(name);
      String paramOrderVal = request.getParameter(order);
      // A missing or non-numeric order becomes null rather than an error.
      orderInt = null;
      if (paramOrderVal != null) {
        try {
          orderInt = new Integer(paramOrderVal);
        } catch (NumberFormatException numFormatEx) {
          orderInt = null;
        }
      }
      String paramFlagVal = request.getParameter(flag);
      lmInfo = new LoginModuleInformation();

      lmInfo.setLoginModuleName(paramNameVal);
      // A checkbox parameter is only posted when ticked, so its presence alone marks the row.
      if (checked != null) {
        lmInfo.setIsChecked(true);
      }
      lmInfo.setInvokationOrder(orderInt);
      lmInfo.setControlFlag(paramFlagVal);
      
      loop++;
      val = Integer.toString(loop);
      id    = prefixId + val;
      name    = prefixName + val;
      order    =  prefixOrder + val;
      flag    =  prefixFlag + val;
      
      l.add(lmInfo);
    }
    return l;

  }
  
  /**
   * Comparator used to sort the list of LoginModuleInformation by invokation order
   * and login module name
   */
  protected class LoginModuleInformationComparator implements Comparator {
    /**
     * Method to compare two LoginModuleInformation Object. It is invoked by the 
     * sort method of the Java util collection class
     *
     * @param obj1 Object The first LoginModuleInformation Object to compare
     * @param obj2 Object The second LoginModuleInformation Object to compare
     * @return int 0 if the argument is equals to the target, less than 0 if the
     *         target is before in alphabetical order, more than 0 if the target is
     *         after
     * @throws ClassCastException occurs when one of the arguments is not an
     *           LoginModuleInformation object
     */
    public int compare(Object obj1, Object obj2) throws ClassCastException {
      // Character 0 sorts below every other character, so the order part is compared in full
      // before the name: "1\0b" precedes "12\0a". A null order is appended as the text "null".
      char separator = 0;
      StringBuffer s1 = new StringBuffer();
      StringBuffer s2 = new StringBuffer();
      
      s1.append(((LoginModuleInformation)obj1).getInvokationOrder()).append(separator)
        .append(((LoginModuleInformation)obj1).getLoginModuleName());
      s2.append(((LoginModuleInformation)obj2).getInvokationOrder()).append(separator)
        .append(((LoginModuleInformation)obj2).getLoginModuleName());
      // Compare target and argument
      return s1.toString().compareToIgnoreCase(s2.toString());
    }
  }
}
