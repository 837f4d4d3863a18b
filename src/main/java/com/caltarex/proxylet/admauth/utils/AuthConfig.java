package com.caltarex.proxylet.admauth.utils;

import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.auth.utils.LoginModuleInformation;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * An AuthConfig object refers to an authentication configuration. It contains list of LoginModuleInformation
 * used to authenticate administrators.<BR>
 * Each LoginModuleInformation is a configuration of a Java JAAS Login Module. An Authentication configuration
 * may have several LoginModuleInformation.
 * 
 */
public class AuthConfig {

  // The element name : <config-name>
  public final static String CONFIG_NAME = "config-name";
  // The element name : <login-module-config>
  public final static String LOGIN_MODULE_CONFIG = "login-module-config";
  // The default config name
  public static final String DEFAULT_CONFIG_NAME = "other";

  // A list of LoginModuleInformation objects
  // Each LM Information is associated to this configuration
  private ArrayList lmConfigList = new ArrayList();
  // The informative name of the configuration
  private String configName = null;
  // The XML Element corresponding of this object
  private Element e = null;

  /**
   * Constructor of AuthConfig object. It reads the XML Element and store results in attributes.
   * 
   * @param e the XML Element to parse
   */
  public AuthConfig(Element e) {
    // The element is kept as given. The name and the list are filled from the children returned by
    // XMLUtils.getChildElements.
    this.e = e;
    ArrayList children = XMLUtils.getChildElements(e);
    // Get values in the XML Element
    for (int i = 0; i < children.size(); i++) {
      Element el = (Element) children.get(i);
      String tag = el.getTagName();
      // If several config-name elements appear, the last one wins. Tags other than these two are
      // ignored.
      if (CONFIG_NAME.equals(tag)) {
        configName = XMLUtils.getString(el);
      } else if (LOGIN_MODULE_CONFIG.equals(tag)) {
        // Each login-module-config element becomes one entry, kept in the order the children are
        // returned.
        LoginModuleInformation lmi = new LoginModuleInformation(el);
        lmConfigList.add(lmi);
      }
    }
    // Verify the configName value:
    if (configName == null) {
      // A configuration that ends up with no name is called DEFAULT_CONFIG_NAME, so getName never
      // returns null for a configuration parsed from XML.
      configName = DEFAULT_CONFIG_NAME;
    }
  }

  /**
   * Construct a new AuthConfig object.
   * @param name the name for this configuration
   */
  public AuthConfig(String name) {
    // Here a null name is kept as it is. The list starts empty and no XML element is attached.
    this.configName = name;
  }

  /**
   * Return the list of the login module configuration.<BR>
   * Note that means that the returned list is the current one and not a copy.
   * 
   * @return the login module configuration list
   */
  public ArrayList getLoginModuleConfigList() {
    return lmConfigList;
  }

  /**
   * Get the name of this configuration.
   * 
   * @return the configuration's name
   */
  public String getName() {
    return configName;
  }

  /**
   * Add the given login module information to the current AuthConfig object.
   * 
   * @param lmi
   *          the login module information to add
   */
  public void addLoginModuleConfig(LoginModuleInformation lmi) {
    // The entry is appended at the end with no check for an existing entry of the same name.
    lmConfigList.add(lmi);
  }

  /**
   * Return a string with the properties of this object.
   * 
   * @return a string with the properties of this object
   */
  @Override
  public String toString() {
    // Each entry follows after a space, using its own toString. Example with no modules: [
    // AuthConfig: name: other ].
    StringBuffer sb = new StringBuffer();
    sb.append("[ AuthConfig: ");
    sb.append("name: ").append(configName);
    for (int i = 0; i < lmConfigList.size(); i++) {
      sb.append(' ').append(lmConfigList.get(i));
    }
    sb.append(" ]");

    return sb.toString();
  }

}
