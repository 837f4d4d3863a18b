package com.caltarex.proxylet.acauth.xml;

import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.proxylet.ac.interfaces.ACConstants;
import com.caltarex.proxylet.acauth.utils.Cache;
import com.caltarex.proxylet.acauth.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XMLUtils {
  
  /**
   * All builders share this factory, so they validate and have external general entities turned
   * off where the parser supports that feature.
   */
  private static DocumentBuilderFactory documentBuilderFactory;
  static {
    XMLUtils.documentBuilderFactory = DocumentBuilderFactory.newInstance();
    XMLUtils.documentBuilderFactory.setValidating(true);
    // external general entities are refused; the DTD is still read for validation
    try {
      XMLUtils.documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    } catch (ParserConfigurationException e) {
    }
  }
  
  protected DocumentBuilder getDocumentBuilder() {
    try {
      // A new builder is created on each call because one DocumentBuilder should not be shared
      // across threads.
      return documentBuilderFactory.newDocumentBuilder();
    } catch (Throwable err) {
      throw new RuntimeException("Exception while loading an XML Document builder: " + err);
    }
  }
  
  /**
   * retrieve an HTTP URL node 
   * @param parent the parent node 
   * @param name the name of the node to retrieve
   * @param required true if the node is mandatory
   * @return the url
   */
  protected static URL getURL(Element parent, boolean required, String name) throws XMLConfigException {
    // An absent value that is not required reaches new URL as null. It fails there and surfaces as
    // XMLConfigException, just like a malformed URL.
    String strURL =  getString(parent,required,name);
    
    URL url = null;
    try {
      url = new URL(strURL);
    }
    catch (MalformedURLException e) {
      throw new XMLConfigException(name);
    }
    return url;
  }
  
  /**
   * retrieve a Boolean node (True or False) 
   * @param parent the parent node 
   * @param name the name of the node to retrieve
   * @param required true if the node is mandatory
   * @return the boolean value
   */
  public static Boolean getBoolean(Element parent, boolean required, String name) throws XMLConfigException {
    // Only "true" or "false" are accepted, in any case. Anything else, including missing text,
    // throws even when required is false.
    String value = getString(parent,required,name);
    
    if ("TRUE".equalsIgnoreCase(value))
      return new Boolean(true);

    else{
      if ("FALSE".equalsIgnoreCase(value))
	return new Boolean(false);
      
      else throw new XMLConfigException(name);
    }
  }
  
  /**
   * retrieve a Long node
   * 
   * @param parent the parent node 
   */
  public static Long getLong(Element parent) {
    // This is the lenient form. It returns null when the text is missing or not a number, because
    // new Long(null) throws NumberFormatException.
    Long result = null;
    try {
      result = getLong(parent, false, null);
    } catch (XMLConfigException e) {
    }
    return result;
  }

  /**
   * retrieve a Long node
   * @param parent the parent node 
   * @param name the name of the node to retrieve
   * @param required true if the node is mandatory
   * @return the long value
   */
  public static Long getLong(Element parent, boolean required, String name) throws XMLConfigException {
    Long result = null;
    String value = getString(parent,required,name);
    try {
      // The value is already trimmed, so " 42 " parses as 42.
      result = new Long(value);
    } catch (NumberFormatException e) {
      throw new XMLConfigException(name);
    }
    return result;
  }
  
  /**
   * retrieve an Integer node
   * 
   * @param parent the parent node 
   */
  public static Integer getInt(Element parent) {
    // This is the lenient form. Missing or non-numeric text gives null.
    Integer result = null;
    try {
      result = getInt(parent, false, null);
    } catch (XMLConfigException e) {
    }
    return result;
  }
  
  /**
   * retrieve an Integer node
   * @param parent the parent node 
   * @param name the name of the node to retrieve
   * @param required true if the node is mandatory
   * @return the integer value
   */
  public static Integer getInt(Element parent, boolean required, String name) throws XMLConfigException {
    Integer result = null;
    String value = getString(parent,required,name);
    try {
      result = new Integer(value);
    } catch (NumberFormatException e) {
      throw new XMLConfigException(name);
    }
    return result;
  }
  
  /**
   * retrieve a String node
   * 
   * @param parent the parent node 
   */
  public static String getString(Element parent) {
    String result = null;
    try {
      result = getString(parent, false, null);
    } catch (XMLConfigException e) {
      // never happens
    }
    return result;
  }

  /**
   * retrieve a String node
   * @param parent the parent node 
   * @param name the name of the node to retrieve
   * @param required true if the node is mandatory
   * @return the string value
   */
  public static String getString(Element parent, boolean required, String name) throws XMLConfigException {
    String result = null;
    
    // Only the first child is read. If that child is a comment or an element, its value is null
    // and the node counts as empty. Text split across several nodes is only partly read.
    Node child = parent.getFirstChild();
    boolean nullValue = true;
    if (child != null) {
      result = child.getNodeValue();
      if (result != null) {
        result = result.trim();
        // Whitespace-only text counts as missing. When the node is not required, "" is returned
        // for it.
        nullValue = result.length() == 0;
      }
    }
    
    if (required && nullValue)
      throw new XMLConfigException(name);
    
    return result;
  }

  /**
   * return a list of all children elements of an XML node
   * 
   * @param node the parent node
   * @return the list of all children nodes
   */
  public static ArrayList getChildElements(Element node) {
    // Keeps only element children, in document order. Text and comments are skipped.
    ArrayList childs = new ArrayList();
    NodeList lst = node.getChildNodes();
    for (int i = 0, len = lst.getLength(); i < len; i++) {
      Node n = lst.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE)
        childs.add(n);
    }
    return childs;
  }
  
  /**
   * Save the authentication XML in database
   * @param xmlContent - XML file as String
   * @param contextId - the context Id
   * @param contextVal - the context value
   */
  public static void saveAuthConfig(String xmlContent, String contextId, String contextVal) throws Exception {
	  Cache cache = null;
	
	  try {
	    // A new Cache is opened on every call and is not closed here.
	    cache = new Cache(ACConstants.DB_AC_AUTH_CONFIG_ID);
	  }
	  catch (Exception e) {
	    error("Cannot connect to the database: " + e.getMessage());
	    throw e;
	  }
		
	  // The key format is "0##contextId##contextVal". The "0" prefix separates authentication
	  // config from access control ("1"), and getAuthConfigAsByte must build the identical key.
	  String key = "0" + "##" + contextId + "##" + contextVal;
	  
	  try {
	    cache.put(key, xmlContent);
	  }
	  catch (Exception e) {
	    error("An exception occured while trying to save authentication configuration: " + contextId);
	    throw e;
	  }
  }
  
  /**
   * Save the authentication XML in database from a sample fileName in resource directory
   * @param fileName - sample fileName
   * @param contextId - the context Id
   * @param contextVal - the context value
   */
  public static void saveAuthConfigFromFileName(String fileName, String contextId, String contextVal) throws Exception {
		// The path is resolved under the acauth/authxml/ resource directory. getFileContent
		// normalises line endings before the content is stored.
		String xmlContent = Utils.getFileContent("acauth/authxml/" + fileName);		
		saveAuthConfig(xmlContent, contextId, contextVal);
  }
  
  /**
   * Save the Access Control XML in database from a sample fileName in resource directory
   * @param fileName - sample fileName
   * @param contextId - the context Id
   * @param contextVal - the context value
   */
  public static void saveAccessControlConfigFromFileName(String fileName, String contextId, String contextVal) throws Exception {
		// The path is resolved under the acauth/acxml/ resource directory.
		String xmlContent = Utils.getFileContent("acauth/acxml/" + fileName);
		saveAccessControlConfig(xmlContent, contextId, contextVal);
  }

  /**
   * Save the Access Control XML configuration in database
   * @param xmlContent - XML file as String
   * @param contextId - the context Id
   * @param contextVal - the context value
   */
  public static void saveAccessControlConfig(String xmlContent, String contextId, String contextVal) throws Exception {
	  Cache cache = null;
	  try {
	    cache = new Cache(ACConstants.DB_AC_AUTH_CONFIG_ID);
	  }
	  catch (Exception e) {
	    error("Cannot connect to the database: " + e.getMessage());
	    throw e;
	  }
	
	  // The "1" prefix marks access control config, and it must match the key in
	  // getAccessControlConfigAsByte.
	  String key = "1" + "##" + contextId + "##" + contextVal;
	  
	  try {
	    cache.put(key, xmlContent);
	  }
	  catch (Exception e) {
	    error("An exception occured while trying to save access control configuration: " + contextId);
	    throw e;
	  }
  }
  

  /**
   * return the Authentication XML in bytes
   * 
   * @return xml authentication config as bytes
   */
  public static byte[] getAuthConfigAsByte(String contextId, String contextVal) throws ConfigException {
    Cache cache = null;

    try {
      cache = new Cache(ACConstants.DB_AC_AUTH_CONFIG_ID);
    }
    catch (Exception e) {
      error("Cannot connect to the database: " + e.getMessage());
      throw new ConfigException("Cannot connect to the database");
    }

    String key = "0" + "##" + contextId + "##" + contextVal;

    // The lookup uses the platform-default bytes of the same key string written by saveAuthConfig.
    // A missing entry becomes a ConfigException, so this method never returns null.
    byte[] ret = cache.get(key.getBytes());

    if(ret == null) {
      error("Cannot retrieve authentication config xml from the database for name: " + contextId);
      throw new ConfigException("Cannot retrieve authentication config xml from the database for context: " + contextId);
    }

    return ret;
  }

  /**
   * return the Access Control XML in bytes
   * 
   * @return xml access control config as bytes
   */
  public static byte[] getAccessControlConfigAsByte(String contextId, String contextVal) throws ConfigException {
    Cache cache = null;

    try {
      cache = new Cache(ACConstants.DB_AC_AUTH_CONFIG_ID);
    }
    catch (Exception e) {
      error("Cannot connect to the database: " + e.getMessage());
      throw new ConfigException("Cannot connect to the database");
    }

    String key = "1" + "##" + contextId + "##" + contextVal;
    // A missing entry becomes a ConfigException rather than a null return.
    byte[] ret = cache.get(key.getBytes());

    if(ret == null) {
      error("Cannot retrieve access control config xml from the database");
      throw new ConfigException("Cannot retrieve access control config xml from the database for context: "+contextId);
    }

    return ret;
  }

  /**
   * Errors go to stderr, while debug output goes to stdout.
   */
  private static void error(String txt) {
    System.err.println("Auth - XMLUtils::" + txt);
  }

  private static void debug(String txt) {
    System.out.println("Auth - XMLUtils::" + txt);
  }  
}
