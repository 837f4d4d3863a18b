/*
 * Authenticates a caller line id against patterns read once, at class initialisation, from the
 * database with AUTH_DB_ID. Each key has the form type//value, where type is a number from the
 * four constants, and each value is a comma-separated role list parsed into a set. getRoleNames
 * returns the roles of the first matching pattern in listing order. getUserId takes one element of
 * that set, and authenticate succeeds when that id is non-null. If loading failed, userData is
 * null and every lookup fails.
 */
package com.caltarex.proxylet.auth.utils;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;

import com.caltarex.dbase.api.DbaseException;
import com.caltarex.dbase.api.DbaseLib;
import com.caltarex.proxylet.acauth.utils.ObjectPair;
import com.caltarex.proxylet.auth.exceptions.InitException;
import com.caltarex.proxylet.auth.interfaces.CLIDAuthenticator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements the basic interface that is required for the CLIDAuthenticator class.
 * It works with clid patterns. Each key in the Dbase is a pattern of the form
 * <type>//<value>, where type tells how the clid is compared with the value
 * (starts with, ends with, does not start with, does not end with); the
 * associated value is a comma separated list of roles.
 */
public class CLIDPatternAuthenticatorImpl implements CLIDAuthenticator {
  /**
   * Type codes expected before // in a key; any other number makes match return false.
   */
  public static final int STARTS_WITH = 1;
  public static final int ENDS_WITH = 2;
  public static final int DOES_NOT_START_WITH = 3;
  public static final int DOES_NOT_END_WITH = 4;

  public static Tracer deflog = TracerManager.getTracer();

  public static final int AUTH_DB_ID = 60;

  private static DbaseLib dblib = null;

  /**
   * Pairs of key string and role set, shared by all instances. Only the static initialiser loads
   * it, so later database changes are not seen.
   */
  private static ArrayList userData = null;

  static {
    init();
  }

  /**
   * Fails only if no database handle exists; args are not read and nothing is reloaded.
   */
  public void init(Map args) throws InitException {
    if (dblib == null)
      throw new InitException("No database connection.");
  }

  private static void init() {
    if (dblib == null)
      dblib = new DbaseLib(AUTH_DB_ID);
    userData = readUserData();
  }

  /**
   * Connects if needed, then reads the value of every listed key. Any failure while connecting,
   * listing or reading returns null instead of a partial list.
   */
  private static synchronized ArrayList readUserData() {
    if (dblib == null)
      dblib = new DbaseLib(AUTH_DB_ID);

    ArrayList res = new ArrayList();
    if (!dblib.isConnected()) {
      try {
        dblib.connect(GWUtils.getDbaseAddress(), GWUtils.getDbasePort());
      } catch (DbaseException ex) {
        deflog.logErr("Cannot connect to the database. Cannot retrieve user data.");
        return null;
      }
    }

    byte[] value = null;
    Vector keys = null;
    try {
      keys = dblib.list(null);
    } catch (DbaseException e) {
      deflog.logErr("Cannot retrieve user data: " + e);
      return null;
    }

    try {
      for (int i = 0; i < keys.size(); i++) {
        String key = new String((byte[]) keys.elementAt(i));
        deflog.logDebug("Found key: " + key);
        value = dblib.get((byte[]) keys.elementAt(i));
        String v = new String(value);
        deflog.logDebug("Found value: " + v);
        res.add(new ObjectPair(key, parseRoles(v)));

      }

    } catch (DbaseException ex) {
      deflog.logErr("An exception occured when trying to retrieve some user data. Check that user data are not corrupted in the database: "
          + ex);
      return null;
    } catch (Exception e) {
      deflog.logErr("An exception occured when trying to retrieve some user data. Check that user data are not corrupted in the database: "
          + e);
      return null;
    }
    return res;
  }
  /**
   * Splits on commas and trims each token. StringTokenizer skips empty tokens between commas, so
   * "admin, user,,guest" gives {admin, user, guest}.
   */
  private static Set parseRoles(String s) {
    Set set = new HashSet();
    StringTokenizer st = new StringTokenizer(s, ",");
    while (st.hasMoreTokens()) {
      String role = st.nextToken().trim();
      set.add(role);
    }
    return set;
  }

  public boolean authenticate(String clid) {

    if (getUserId(clid) == null)
      return false;
    else
      return true;
  }

  /**
   * With several roles, the HashSet iterator decides which one is returned, not their database
   * order. An empty role set yields null, so authenticate fails even though a pattern matched.
   */
  public String getUserId(String clid) {
    Set set = getRoleNames(clid);
    if (set == null || set.size() == 0)
      return null;
    else
      return (set.iterator().next()).toString();
  }

  public Set getRoleNames(String clid) {
    if (clid == null)
      return null;
    if (userData == null) {
      return null;
    }

    // Return the roles of the first pattern matching the clid
    for (int i = 0; i < userData.size(); i++) {
      ObjectPair curr = (ObjectPair) userData.get(i);
      // The loop stops at the first match, so an earlier broad pattern such as a
      // DOES_NOT_START_WITH entry shadows later ones.
      if (match((String) curr.getKey(), clid))
        return (Set) curr.getValue();
    }
    return null;
  }

  /**
   * Example: "1//+33" matches "+33612", and "4//99" matches any clid not ending in 99. A key
   * without //, with nothing after it, or with a non-numeric type is logged and never matches.
   */
  private static boolean match(String pattern, String clid) {
    int sepIndex = pattern.indexOf("//");

    if (sepIndex == -1) {
      // No separator was found in the pattern: not a valid type
      deflog.logWarn("Found invalid pattern: " + pattern);
      return false;
    } else if (sepIndex + "//".length() == pattern.length()) {
      // Null value for pattern
      deflog.logWarn("Found null value for pattern: " + pattern);
      return false;
    }

    int type = -1;
    try {
      type = Integer.parseInt(pattern.substring(0, sepIndex));
    } catch (NumberFormatException E) {
      deflog.logWarn("Found invalid value for pattern type: " + pattern.substring(0, sepIndex));
      return false;
    }

    switch (type) {
    case STARTS_WITH:
      return clid.startsWith(pattern.substring(sepIndex + "//".length()));
    case ENDS_WITH:
      return clid.endsWith(pattern.substring(sepIndex + "//".length()));
    case DOES_NOT_START_WITH:
      return !clid.startsWith(pattern.substring(sepIndex + "//".length()));
    case DOES_NOT_END_WITH:
      return !clid.endsWith(pattern.substring(sepIndex + "//".length()));
    default:
      return false;
    }
  }

  public static void debug(String str) {
    deflog.logDebug(str);
  }

  /**
   * Checks the single clid argument against the loaded data and writes the result through the
   * debug tracer.
   */
  public static void main(String[] args) {
    CLIDPatternAuthenticatorImpl tipi = new CLIDPatternAuthenticatorImpl();

    if (args.length != 1) {
      debug("\n\nUsage: CLIDPatternAuthenticatorImpl <clid>");
      return;
    }

    if (tipi.authenticate(args[0])) {
      debug("Authentication ok");
      debug("UserId is : " + tipi.getUserId(args[0]));
      debug("Roles are : " + tipi.getRoleNames(args[0]));
    } else
      debug("Authentication failed");
  }

}
