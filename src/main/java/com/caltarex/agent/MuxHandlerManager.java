/*
 * Finds the mux handler descriptions: each *.desc properties file in a directory under the install
 * root becomes a MuxHandlerDesc, and its protocol goes into a value list for a property
 * description. init() reads the install root from environment.properties and then calls
 * init(root), which scans the directory; each description can also load a matching .flags file
 * from the same directory. The descriptions, the value list and DIRECTORY are static and shared by
 * all instances, and setPropertyData fills them lazily under LOCK on first use.
 */
package com.caltarex.agent;

import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.IntHashtable;

import com.caltarex.mgmt.bos.PropDescInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class MuxHandlerManager implements PropDescInterface {

  /**
   * init(root) rewrites this by prefixing the root. With root "/opt" it becomes
   * "/opt/resource/calloutAgent/". MuxHandlerDesc later reads the .flags files relative to the new
   * value.
   */
  public  static String DIRECTORY = "resource/calloutAgent/";
  private static MuxHandlerDesc[] descriptions = null;
  private static Vector    valueList = null;
  private static final Object LOCK = new Object();
  private        String   defValue = "";
  public static String SUFFIX = ".desc";
  public static String SUFFIX_FLAGS = ".flags";

  public void setPropertyData(String name, String val, boolean skip) {
    synchronized (LOCK) {
      // Only the first call loads. If loading fails, the value list becomes the single entry
      // "undefined" and loading is not tried again.
      if (valueList == null) {
        try { init(); }
        catch(Exception e) {
          System.err.println("Exception while initializing MuxHandlerManager: "+e);
          e.printStackTrace();
          valueList = new Vector();
          valueList.add("undefined");
        }
      }
    }
    if (skip) return;
    // Joins the protocols with single spaces onto defValue; ["sip", "http"] appends "sip http".
    for (int i = 0 ; i < valueList.size() ; i++) {
      defValue += valueList.elementAt(i).toString() + (i < valueList.size()-1 ? " " : "");
    }
  }

  public int    getType()        { return 4; }
  public int    getMinValue()    { return -1; }
  public int    getMaxValue()    { return -1; }
  public int    getColumns()     { return -1; }
  public int    getRows()        { return -1; }
  public Vector getHeadings()    { return null; }
  public Vector getValueList()   { return valueList; }
  public Object getDefaultValue(){ return defValue; }

  public static void init() throws IOException {
    // Looks on the class path first, then through Config, and fails with IOException if neither
    // finds the file.
    InputStream is = MuxHandlerManager.class.getResourceAsStream("/environment.properties");
    if (is == null) {
      is = Config.getResourceAsStream("/environment.properties");
    }
    if (is == null) {
      throw new IOException("Unable to load environment.properties");
    }
    Properties props = new Properties();
    try {
      props.load(is);
    } finally {
      is.close();
    }
    String root = props.getProperty("environment.INSTALL_DIR");
    init(root);
  }
  
  public static void init(String root) throws IOException {
    valueList = new Vector();
    try {
      // The assignment inside the constructor call also stores the full path in DIRECTORY for the
      // error messages and flag loading below.
      File base = new File(DIRECTORY = root + File.separator + DIRECTORY);
      if (!base.exists()) {
        throw new IOException("Directory "+ DIRECTORY + " does not exist");
      }
      File[] files = base.listFiles(new FilenameFilter() {
          public boolean accept(File dir, String name) {
            return (name.endsWith(SUFFIX));
          }
        });
      // The array has one slot per .desc file. The catch is outside the loop, so a file that fails
      // to parse stops the scan: its slot and all later slots stay null, and their protocols never
      // reach valueList.
      descriptions = new MuxHandlerDesc[files.length];
      try {
        for (int i=0; i < files.length; i++) {
          descriptions[i] = getMuxHandler(files[i]);
          valueList.add(descriptions[i].protocol);
        }
      } catch (Throwable t) {
        t.printStackTrace();
      }
    } catch(SecurityException e) {
        throw new IOException("Directory " + DIRECTORY + " is not accessible: "+e);
    }
  }

  private static MuxHandlerDesc getMuxHandler(File f) throws IOException  {
    Properties p = new Properties ();
    try (InputStream in = new FileInputStream (f)) {
      p.load (in);
    }
    String n = f.getName();
    // The name is cut at the first dot; "sip.desc" gives "sip" and "a.b.desc" gives "a".
    return new MuxHandlerDesc (n.substring (0, n.indexOf('.')), p);
  }

  /**
   * Matches case-insensitively and returns null if none matches; the null entries left by a
   * failed description are skipped. init must have run first.
   */
  public static MuxHandlerDesc getMuxHandlerDesc(String protocol) {
      for (int i=0; i < descriptions.length; i++) {
          if (descriptions[i] != null && descriptions[i].protocol.equalsIgnoreCase(protocol)) {
              return descriptions[i];
          }
      }
      return null;
  }

  public static class MuxHandlerDesc {

    private String name;
    private String classname;
    private String appName;
    private String protocol;
    private int appId;
    private IntHashtable flags;

    /**
     * class, appName and protocol must be present and appId must parse as an int, or
     * IllegalArgumentException is thrown. Flags are optional: a missing .flags file or a bad key
     * leaves flags null.
     */
    public MuxHandlerDesc (String n, Properties p) {
      name = n;
      classname = p.getProperty ("class");
      appName = p.getProperty ("appName");
      protocol = p.getProperty ("protocol");
      try {
        appId = Integer.parseInt (p.getProperty ("appId"));
      } catch (Exception e) {
        throw new IllegalArgumentException ("Invalid MuxHandler Description");
      }
      if ((classname == null) || (appName == null) || (protocol== null)) {
        throw new IllegalArgumentException ("Invalid MuxHandler Description");
      }
      try {
        Properties flags_p = new Properties ();
        try (InputStream in = new FileInputStream(new File(DIRECTORY, n + SUFFIX_FLAGS))) {
          flags_p.load(in);
        }
        flags = new IntHashtable();
        Enumeration e = flags_p.keys();
        while(e.hasMoreElements()) {
          String key = (String) e.nextElement();
          String classname = flags_p.getProperty(key);
          int k = 0;
          // Keys may be hex with a 0x prefix or decimal; "0x10" and "16" both become 16. Values
          // are trimmed.
          if (key.startsWith("0x")) {
            k = Integer.parseInt(key.substring(2), 16);
          }
          else {
            k = Integer.parseInt(key);
          }
          flags.put(k, classname.trim());
        }
      }
      catch(Throwable t) {
        flags = null;
      }
    }

    public String getName () {
      return name;
    }

    public String getClassName () {
      return classname;
    }

    public int getAppId () {
      return appId;
    }

    public String getAppName () {
      return appName;
    }

    public String getProtocol() {
      return protocol;
    }

    public IntHashtable getFlags() {
      return flags;
    }

    public String toString () {
      StringBuffer sb = new StringBuffer();
      sb.append("MuxHandlerDesc [name=");
      sb.append(name);
      sb.append(", class=");
      sb.append(classname);
      sb.append(", appId=");
      sb.append(appId);
      sb.append(", appName=");
      sb.append(appName);
      sb.append(", protocol=");
      sb.append(protocol);
      sb.append(']');
      return sb.toString ();
    }
  }

    /**
     * Takes the install root as its only argument and prints each description; empty slots print
     * as "null".
     */
    public static void main (String[] args) throws Exception {
      MuxHandlerManager.init(args[0]);
      for (int i=0; i < descriptions.length; i++) {
        System.err.println (descriptions[i]);
      }
    }

}
