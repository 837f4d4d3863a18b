package com.caltarex.proxylet.admauth.managers;

import com.caltarex.proxylet.admauth.exceptions.AdmAuthException;
import com.caltarex.proxylet.admauth.xml.AuthAdministrator;
import com.caltarex.proxylet.auth.utils.LoginModuleDefinition;
import com.caltarex.proxylet.auth.utils.LoginModuleInformation;
import com.caltarex.proxylet.auth.utils.LoginModuleOption;
import com.caltarex.proxylet.auth.utils.OptionDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The AuthConfigManager class is in charge of managing configurations for authentication.
 * It allows to perform automatically the following operations:
 * <ol>
 * <li>Add or remove new configs</li>
 * <li>Add or remove login module configuration for a given config name</li>
 * <li>Add, remove and update the configuration of a login module</li>
 * <li>Update options of login modules</li>
 * <li>Provide the list of available login modules, with their options</li>
 * </ol>
 * 
 */
public class AuthConfigManager {

  /**
   * Filled by getInstance and null until the first call.
   */
  private static AuthConfigManager manager = null;

  /**
   * Private so that getInstance is the only way to obtain an instance.
   */
  private AuthConfigManager() {
  }

  /**
   * Get the AuthConfigManager (singleton)
   * 
   * @return the AuthConfigManager
   */
  public static AuthConfigManager getInstance() {
    // The first call creates the instance, and every later call returns that same object.
    if (manager == null) {
      manager = new AuthConfigManager();
    }
    return manager;
  }

  /**
   * Add an authentication configuration for a given scope to the configuration file.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the configuration
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the addition failed.
   */
  public void addAuthConfig(String configFileName, String configName, String scope) throws AdmAuthException {
    // Like every operation here, the work is done by static AuthAdministrator methods. This
    // manager keeps no state of its own beyond the singleton.
    AuthAdministrator.addAuthConfig(configFileName, configName, scope);
  }

  /**
   * Remove an authentication configuration for a given scope in the config file.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the configuration
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the remove operation failed.
   */
  public void removeAuthConfig(String configFileName, String configName, String scope) throws AdmAuthException {
    AuthAdministrator.removeAuthConfig(configFileName, configName, scope);
  }

  /**
   * Add a login module configuration for a given scope in the config file if it doesn't already exists.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the configuration
   * @param lmInf
   *          login module information
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the addition failed.
   */
  public void addLoginModuleConfig(String configFileName, String configName, LoginModuleInformation lmInf,
      String scope) throws AdmAuthException {
    AuthAdministrator.addLoginModule(configFileName, configName, lmInf, scope);
  }

  /**
   * Add a login module configuration for a given scope in the config file. Currently does nothing.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the configuration
   * @param configId
   *          id of the configuration
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the addition failed.
   */
  public void addLoginModuleForConfig(String configFileName, String configName, Long configId, String scope)
      throws AdmAuthException {
  }

  /**
   * Remove a login module configuration for a given scope in the config file.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the configuration
   * @param loginModuleName
   *          name of the login module
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the removal failed.
   */
  public void removeLoginModule(String configFileName, String configName, String loginModuleName, String scope)
      throws AdmAuthException {
    AuthAdministrator.removeLoginModule(configFileName, configName, loginModuleName, scope);
  }

  /**
   * Update the configuration of a login module.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the authent configuration
   * @param loginModuleName
   *          name of the login module
   * @param lmi
   *          login module information
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the update failed.
   */
  public void updateLoginModule(String configFileName, String configName, String loginModuleName, LoginModuleInformation lmi,
      String scope) throws AdmAuthException {
    AuthAdministrator.updateLoginModule(configFileName, configName, loginModuleName, lmi, scope);
  }

  /**
   * Allow to editing the option's value of a login module configuration.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the authent configuration
   * @param loginModuleName
   *          name of the login module
   * @param opt
   *          the option
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the update failed.
   */
  public void updateOption(String configFileName, String configName, String loginModuleName, LoginModuleOption opt,
      String scope) throws AdmAuthException {
    AuthAdministrator.updateOption(configFileName, configName, loginModuleName, opt, scope);
  }

  /**
   * Return the name list of all the configurations for a given scope.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public List getAuthConfigList(String configFileName, String scope) throws AdmAuthException {
    return AuthAdministrator.getAuthConfigs(configFileName, scope);
  }

  /**
   * Return the name list of all the configurations for a given scope with a specific configuration name.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the configuration
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public List getAuthConfigList(String configFileName, String configName, String scope) throws AdmAuthException {
    // This makes the same call as getAuthConfig with the same three arguments, so both methods
    // return the same result.
    return AuthAdministrator.getAuthConfigs(configFileName, configName, scope);
  }

  /**
   * Return a configuration with the login module configuration for a given scope.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the configuration
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public List getAuthConfig(String configFileName, String configName, String scope) throws AdmAuthException {
    return AuthAdministrator.getAuthConfigs(configFileName, configName, scope);
  }

  /**
   * Return the list of all the login modules definitions for a given scope.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public List getLoginModuleDefList(String configFileName, String scope) throws AdmAuthException {
    return AuthAdministrator.getLoginModuleDefs(configFileName, scope);
  }

  /**
   * Return the list login modules definitions for a given configuration.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          the name of the configuration wanted
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public List getLoginModuleDefListForConfig(String configFileName, String configName, String scope)
      throws AdmAuthException {
    // Used in the normal case and filled only with definitions whose names the configuration does
    // not already use.
    List lmdl = new ArrayList();

    // With no definitions there is nothing to filter, so null is passed on to the caller rather
    // than an empty list.
    List defList = getLoginModuleDefList(configFileName, scope);
    if (defList == null) {
      return null;
    }

    // A configuration with no module list gets every definition. The object returned is defList
    // itself, not a filtered copy.
    List lmList = getLoginModuleListForConfig(configFileName, configName, scope);
    if (lmList == null) {
      return defList;
    }

    // Keep only the definitions not already used by the configuration
    for (int i = 0; i < defList.size(); i++) {
      LoginModuleDefinition lmd = (LoginModuleDefinition) defList.get(i);
      // The definition name must not be null, because equals is called on it.
      String lmName = lmd.getLoginModuleName();
      // Stays true unless a configured module has this name. A true value means the definition is
      // still available to add.
      boolean found = true;
      // Each definition scans the whole module list, so the cost grows with definitions times
      // configured modules. Example: definitions A, B and C with only B configured yield [A, C].
      for (int j = 0; j < lmList.size(); j++) {
        if (lmName.equals(((LoginModuleInformation) lmList.get(j)).getLoginModuleName())) {
          found = false;
          break;
        }
      }
      if (found) {
        lmdl.add(lmd);
      }
    }

    return lmdl;
  }

  /**
   * Return the list all the login modules for a given config and scope.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          the name of the configuration wanted
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public List getLoginModuleListForConfig(String configFileName, String configName, String scope)
      throws AdmAuthException {
    return AuthAdministrator.getLoginModulesForConfig(configFileName, configName, scope);
  }

  /**
   * Return the options definitions for login module definition.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param loginModuleDefName
   *          the name of the login module definition
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public List getOptionsForLoginModuleDef(String configFileName, String loginModuleDefName, String scope)
      throws AdmAuthException {
    return AuthAdministrator.getOptionsForLoginModuleDef(configFileName, loginModuleDefName, scope);
  }

  /**
   * Return the options for login module configuration.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param loginModuleName
   *          the name of the login module
   * @param scope
   *          the scope (specific or global)
   * @param configName
   *          the name of the authentication configuration
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public List getOptionsForLoginModuleConfig(String configFileName, String loginModuleName, String scope,
      String configName) throws AdmAuthException {
    return AuthAdministrator.getOptionsForLoginModuleConfig(configFileName, loginModuleName, scope, configName);
  }

  /**
   * Return the option names for login module definition.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param loginModuleName
   *          name of the login module
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public List getOptionNamesForLoginModuleDef(String configFileName, String loginModuleName, String scope)
      throws AdmAuthException {
    return AuthAdministrator.getOptionNamesForLoginModuleDef(configFileName, loginModuleName, scope);
  }

  /**
   * Return the login module configuration for a given name.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the configuration
   * @param loginModuleName
   *          name of the login module configuration wanted
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public LoginModuleInformation getLoginModuleInformationForConfig(String configFileName, String configName,
      String loginModuleName, String scope) throws AdmAuthException {

    // The three name arguments are checked but scope is not. A missing name is reported as
    // AdmAuthException before any lookup is made.
    if (configFileName == null) {
      throw new AdmAuthException("Invalid configFile: configFile is null");
    }

    if (configName == null) {
      throw new AdmAuthException("Invalid configName: configName is null");
    }

    if (loginModuleName == null) {
      throw new AdmAuthException("Invalid loginModuleName: loginModuleName is null");
    }

    // A missing module list and an unknown module name both give null, so a caller cannot tell
    // them apart from the result.
    List lmList = getLoginModuleListForConfig(configFileName, configName, scope);
    if (lmList == null) {
      return null;
    }

    // For each configuration, find the one with given name
    for (int i = 0; i < lmList.size(); i++) {
      LoginModuleInformation adminConfig = (LoginModuleInformation) lmList.get(i);
      if (loginModuleName.equals(adminConfig.getLoginModuleName())) {
        return adminConfig;
      }
    }

    return null; // Not found
  }

  /**
   * Add an option configuration for login module configuration.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the admin configuration
   * @param loginModuleName
   *          name of the login module
   * @param opt
   *          the option to add
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public void addOptionForLMConfig(String configFileName, String configName, String loginModuleName, LoginModuleOption opt,
      String scope) throws AdmAuthException {
    AuthAdministrator.addOptionForLMConfig(configFileName, configName, loginModuleName, opt, scope);
  }

  /**
   * Remove an option configuration for login module configuration.
   * 
   * @param configFileName
   *          name of the configuration file
   * @param configName
   *          name of the authentication configuration
   * @param loginModuleName
   *          name of the login module
   * @param optionName
   *          name of the option
   * @param scope
   *          the scope (specific or global)
   * @exception AdmAuthException
   *              if the operation failed.
   */
  public void removeOption(String configFileName, String configName, String loginModuleName, String optionName,
      String scope) throws AdmAuthException {
    AuthAdministrator.removeOption(configFileName, configName, loginModuleName, optionName, scope);
  }

  /**
   * Builds a new option list for a login module from its definition, with each option set to the
   * definition's default value. Only the login module name is read from lmInfDefault. The
   * definition is looked up in configFileName for the given scope.
   */
  public List getInitLoginModuleOptions(String configFileName, LoginModuleInformation lmInfDefault, String scope)
      throws AdmAuthException {
    LoginModuleDefinition lmDef;
    lmDef = AuthAdministrator.getLoginModuleDef(configFileName, lmInfDefault.getLoginModuleName(), scope);

    // Get the options of the login module:
    Collection optDefColl = lmDef.getOptionsDef().values();
    Iterator iter = optDefColl.iterator();

    // Create the initial options with their default value.
    List optsInit = new ArrayList();
    // The loop runs size() times and advances the iterator once per pass, so each option
    // definition is visited once, in the iteration order of the values collection. A definition
    // with no options yields an empty list.
    for (int i = 0; i < optDefColl.size(); i++) {
      OptionDef o = (OptionDef) iter.next();
      String value = o.getDefaultValueAsString();
      String name = o.getName();
      // The value is the default's string form, because a LoginModuleOption is built from a name
      // and a string.
      LoginModuleOption option = new LoginModuleOption(name, value);
      optsInit.add(option);
    }

    return optsInit;
  }

}
