/*
 * Static helpers for the proxylet's authentication module. They build WML and HTML redirect pages
 * around a URL, read text resources through Config into strings or bytes, and look up one
 * configuration value per agent in a FastCache listing. They also list the file names under the
 * install directory's resource folder and empty a pooled Cache. The methods share no state, and
 * each one opens and closes or releases what it uses. The install directory is read from an
 * environment.properties resource on every call to getFilesFromResourceSubDir.
 */
package com.caltarex.proxylet.acauth.utils;

import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.Constants;
import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.mgmt.bos.PropValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public abstract class Utils {

  /**
   * The same go element sits under both onenterforward and onenterbackward, so the browser jumps
   * to redirectUrl whether the card is entered by moving forward or by going back.
   */
  public static String getWMLRedirectContent(String redirectUrl) {
    StringBuffer buf = new StringBuffer();
    buf.
      append("<?xml version=\"1.0\"?>\n").
      append("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\"\n").
      append("\"http://www.wapforum.org/DTD/wml_1.1.xml\" >\r\n").
      append("<wml>\n").
      append("<head>\n").
      append("<meta http-equiv=\"Cache-Control\" content=\"no-cache\"/>\n").
      append("</head>\r\n").
      append("<card>\n").
      append("<onevent type=\"onenterforward\">\n").
      append("<go href=\"").append(redirectUrl).append("\"/>\n").
      append("</onevent>\r\n").
      append("<onevent type=\"onenterbackward\">\n").
      append("<go href=\"").append(redirectUrl).append("\"/>\n").
      append("</onevent>\r\n").
      append("<p>REDIRECTING...</p>\r\n").
      append("</card>\r\n").
      append("</wml>\r\n");

    return buf.toString();
    
  }


  /**
   * Only the page body is produced here; no status line or Location header is set, so the caller
   * supplies those.
   */
  public static String getHTMLRedirectContent(String redirectUrl) {
    StringBuffer buf = new StringBuffer("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">\n<HTML>\n<HEAD>\n<TITLE>302 Moved Temporarily</TITLE>\n</HEAD>\n<BODY>\n<H1>Moved Temporarily</H1>\n");
    buf.
      append("The document has temporarily moved <A HREF=\"").append(redirectUrl).append("\">here</A>.<P>\n<HR>\n</BODY>\n</HTML>\n");
    
    return buf.toString();
  }

  /**
   * Each line read is followed by Constants.LINE_SEPARATOR, so the resource's own line endings are
   * replaced and a non-empty result always ends with a separator; an empty resource gives an empty
   * string, and read errors reach the caller as IOException.
   */
  public static String getFileContent(String fileName) throws IOException {
    String ret = null;
    try {
      InputStream is = Config.getResourceAsStream(fileName);
      BufferedReader buf = new BufferedReader(new InputStreamReader(is));
      StringBuffer text = new StringBuffer();
      String line = null;
      while ((line = buf.readLine()) != null) {
        text.append(line);
        text.append(Constants.LINE_SEPARATOR);
      }
      buf.close();
      ret = text.toString();
    }
    catch (IOException ioe) {
    	throw ioe;
    }
    return ret;
  }

  /**
   * The text from getFileContent is encoded with the platform default charset, with its line
   * endings already set to Constants.LINE_SEPARATOR.
   */
  public static byte[] getFileContentAsBytes(String fileName) throws IOException {
    String content = getFileContent(fileName);
    if(content != null)
      return content.getBytes();

    return null;
  }

  /**
   * Unlike the one-argument form, this one prints any failure and returns null instead of
   * throwing.
   */
  public static byte[] getFileContentAsBytes(String nameSpace, String fileName) {
    try {
    	// A null namespace means no prefix; otherwise a slash is added when missing, e.g. "acauth"
    	// and "x.xml" give "acauth/x.xml".
    	if(nameSpace == null) nameSpace = "";
    	else if(!nameSpace.endsWith("/")) nameSpace = nameSpace + "/";

    	InputStream is = Config.getResourceAsStream(nameSpace + fileName);
      BufferedReader buf = new BufferedReader(new InputStreamReader(is));
      StringBuffer text = new StringBuffer();
      
      String line = null;
      while ((line = buf.readLine()) != null) {
        text.append(line);
        text.append(Constants.LINE_SEPARATOR);
      }
      buf.close();

      String content = text.toString();
      return content.getBytes();
      
    }

    catch(Exception e) { e.printStackTrace(); }
 
    return null;
  }


  /**
   * Only four fixed IDs map to a name; any other value, null included, gives null.
   */
  public static String getAgentNameFromID(String agentID) {
    if(agentID == null) return null;

    if("258".equals(agentID)) return "Http Agent";
    else if("256".equals(agentID)) return "Wap Agent";
    else if("60".equals(agentID)) return "Auth";
    else if("267".equals(agentID)) return "CalloutAgent";

    return null;
  }
  
  public static byte[] getConfigEntryAsByte(String name, String agentID) throws ConfigException {
    FastCache fCache = null;
    try {
      // The agent name is the module value that an entry must match in the loop below.
      String filter = getAgentNameFromID(agentID);
      
      fCache = new FastCache();
    
      int ID = fCache.listSetup(4, null, true);

      // A listing ID of 0 means no listing was set up, so there is nothing to search.
      if(ID == 0) {
        return null;
      }

      Vector entries =  fCache.listEntries(ID);
      if(entries == null) {
	return null;
      }
      
      for(int i = 0; i < entries.size(); i++) {
        
        FastCache.Entry entry = (FastCache.Entry)entries.get(i);
        
	PropValue value = new PropValue(entry.getKey(), entry.getValue());

	String module = value.getModule();
	String objectName = value.getName();

	// The first entry whose module equals the agent name and whose name equals the requested one
	// decides the result: a String value comes back as its bytes, and any other value as the bytes
	// of "Table".
	if(filter.equals(module) && objectName.equals(name)) {
	  Object v = value.getValue();
	  if (v instanceof String){
	    return ((String)v).getBytes();
	  }
	  else
	    return "Table".getBytes();
	}
      }
    }
    catch(Exception e) {
      // Any failure from FastCache or PropValue is wrapped, so callers only ever see
      // ConfigException.
      throw new ConfigException("An exception occured while trying to retrieve database entries: ", e);
    }
    finally {
      // This runs on every exit, the early returns included, so a FastCache that was created is
      // always disconnected.
      if(fCache != null) {
        fCache.disconnect();
        fCache = null;
      }
    }

    return null;
  }

  /**
   * Builds <installDir>/resource/<subDir>, e.g. "/opt/x" and "acxml" give "/opt/x/resource/acxml",
   * and collects the bare names of its entries rather than their paths.
   */
  public static List getFilesFromResourceSubDir(String subDir) throws IOException {
    String installDir = getInstallDir();
    if(!installDir.endsWith("/")) installDir = installDir + '/';
    String samplesDir = installDir + "resource/";

    List fileNames = new ArrayList();

    subDir = samplesDir + subDir;
    
    try {
      File file = new File(subDir);
    
      // listFiles returns null when the path is not a readable directory; the exception that
      // follows is caught and printed, so that case ends with an empty list.
      File[] list = file.listFiles();
      for(int i = 0; i < list.length; i++)
        fileNames.add(list[i].getName());
    }

    catch (Exception e) { e.printStackTrace(); }

    // An empty list is reported as null, so an empty directory and a missing one look the same to
    // the caller.
    if(fileNames.size() != 0) return fileNames;
    else return null;
  }

  private static String getInstallDir() throws IOException {
    Properties props = new Properties();

    InputStream in;
    // The literal never starts with '/', so the resource is always requested as
    // "/environment.properties".
    if("environment.properties".charAt(0) != '/') in = Config.getResourceAsStream("/environment.properties");
    else in = Config.getResourceAsStream("environment.properties");
    // The stream is closed even if load fails; when the INSTALL_DIR key is absent, the method
    // returns null.
    try { props.load(in); } finally { in.close(); }

    return props.getProperty("environment.INSTALL_DIR");
  }

  /**
     remove all datas in DataBase
   */
  public static void removeDatabaseEntries(int agentID) {
    Cache cache = null;
    // The pool is chosen by agentID, and every key the acquired cache lists is removed one at a
    // time; the keys are cast to byte arrays.
    ObjectPool pool = CachePoolGetter.getPool(agentID);

    try {
      cache = (Cache) pool.acquire();
    
      Vector vect = cache.list(null);
      if(vect == null) return;
      for(int i = 0; i < vect.size(); i++) {
	Object key = vect.elementAt(i);
        cache.remove((byte[])key);
      }
    }
    catch(Exception e) {
      // the entries may remain
      e.printStackTrace();
    }
    finally {
      // The cache goes back to the pool only if it was acquired, and this happens after a failure
      // too, so the pool keeps its object.
      if(cache != null) 
	pool.release(cache);
    }
  }
  
}
