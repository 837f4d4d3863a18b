package com.caltarex.proxylet.auth.test.utils;

import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.proxylet.auth.exceptions.InitException;
import com.caltarex.proxylet.auth.interfaces.CLIDAuthenticator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Test authenticator mapping an MSISDN to a user id and roles read from a users file.
 */
public class CLIDAuthenticatorImpl implements CLIDAuthenticator {

    /**
     * Property name of the Configuration file to use
     * to identify each user by their MSISDN
     */
    private static final String USERS_FILE_OPTION = "user_file_fullname";

    private static final String DEFAULT_USERS_FILE = "sample/Users.data";
    
    private static String usersFile = null;

    private static final String NUMBER_OF_USERS = "user.number";

    private static Map data = new HashMap();

    private UserData userData = null;
    
    private static Map msisdnUserids = new HashMap();

    static {
	// Runs while usersFile is still null, so the default file is always loaded when the class
	// loads.
	init();
    }

    /**
     * Loads the users of the file that the options name, once a file.
     */
    public void init(Map options) throws InitException {

	String fileName = (String)options.get(USERS_FILE_OPTION);
	if (fileName != null && !"".equals(fileName.trim()) && !fileName.equals(usersFile)) {
	    usersFile = fileName;
	    init();
	}
	
    }

    private static void init() {
	Config config = null;
	if (usersFile != null) {
	    try {
		config = new Config(usersFile);
	    } catch (ConfigException ce) {
		debug("Exception occured when trying to read usersFile: " + usersFile + ". Exception is: " + ce);
	    }
	}
	if (config == null) {
	    try {
		config =  new Config(DEFAULT_USERS_FILE);
	    } catch (ConfigException ce) {
		debug("Exception occured when trying to read default usersFile: " + DEFAULT_USERS_FILE + ". Exception is: " + ce);
		return;
	    }
	}
	try {
	    // Reads user.1 to user.N, with N taken from user.number. A ConfigException, or a line
	    // that lacks its colons, stops the loop but keeps the users already read.
	    int userNumber = config.getInt(NUMBER_OF_USERS);
	    for (int i = 1; i <= userNumber; i++) {
		String line = config.getString("user." + i);
		int index = 0;
		int oldIndex = index;
		// A user line reads login:x:userid:role1,role2, and the second field is skipped. For
		// example, jdoe:pw:42:admin, guest gives userid 42 and the roles admin and guest, trimmed.
		// A line with fewer than three colons makes substring throw, which ends the reading.
		index = line.indexOf(':');
		String login = line.substring(0, index);
		debug("Found login : " + login);
		oldIndex = index;
		index = line.indexOf(':', index + 1);
		oldIndex = index;
		index = line.indexOf(':', index + 1);
		UserData userData = new UserData();
		String userid = line.substring(oldIndex + 1, index);
		userData.setUserId(userid);
		debug("Found id : " + userid);

		StringTokenizer st = new StringTokenizer(line.substring(index + 1), ",");
		while (st.hasMoreTokens()) {
		    String role = st.nextToken().trim();
		    userData.addRoleName(role);
		    debug("Adding role : " + role);
		}
		data.put(userid, userData);
		// The msisdn line reads msisdn:uid. The uid after the colon is only logged; the msisdn
		// maps to the userid from the user line.
		line = config.getString("user." + i + ".msisdn");
		index = 0;
		oldIndex = index;
		index = line.indexOf(':');
		String msisdn = line.substring(0, index);
		String uid = line.substring(++index);
		debug("Found msisdn : " + msisdn + " for userid : " + uid);
		msisdnUserids.put(msisdn, userid);
	    }

	} catch (ConfigException | RuntimeException e) {
	    debug("Exception occured: " + e);
	}
    }

    private static void debug(String info) {
	System.out.println("CLIDAuthenticatorImpl::" + info);
    }
    
    /**
     * True only when the msisdn maps to a userid with loaded data. As a side effect, that data is
     * kept in userData.
     */
    public boolean authenticate(String msisdn) {
	if (msisdn == null)
	    return false;
	
	
	String userid = (String) msisdnUserids.get(msisdn);
	if (userid == null)
	    return false;
	userData = (UserData) data.get(userid);
	if (userData == null)
	    return false;

	return true;
    }

    public String getUserId(String msisdn) {
	if (msisdn == null)
	    return null;
	String userid = (String) msisdnUserids.get(msisdn);
	return userid;
    }

    public Set getRoleNames(String msisdn) {
	String userid = getUserId(msisdn);
	if (userid == null)
	    return null;
	UserData userData = (UserData) data.get(userid);
	if (userData == null)
	    return null;
	return userData.getRoleNames();
    }

    /**
     * Expects exactly one argument, the msisdn; otherwise it does nothing.
     */
    public static void main(String[] args) {
	CLIDAuthenticator ca = new CLIDAuthenticatorImpl();
	
	if (args.length != 1)
	    return;
	if (ca.authenticate(args[0])) {
	    System.out.println("Authentication ok");
	    System.out.println("UserId is : " + ca.getUserId(args[0]));
	    System.out.println("Roles are : " + ca.getRoleNames(args[0]));
	} else {
	    System.out.println("Authentication failed");
	}
    }    
}
