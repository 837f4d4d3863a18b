/*
 * Test authenticator that reads login:password:userid:roles lines from a users file into a static
 * map keyed by login, and answers password checks and user id and role lookups from that map. The
 * class initializer loads the default file. init(options) switches to the user_file_fullname file
 * and reloads only when that name differs from the file last loaded. Because the map is static,
 * every instance shares the same users.
 */
package com.caltarex.proxylet.auth.test.utils;

import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.proxylet.auth.exceptions.InitException;
import com.caltarex.proxylet.auth.interfaces.LoginPasswordAuthenticator;
import com.caltarex.proxylet.auth.interfaces.ReleaseRessources;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class LoginPasswordAuthenticatorImpl implements LoginPasswordAuthenticator, ReleaseRessources {

    /**
     * Property name of the Configuration file to use
     * to identify each user by their login and password
     */
    private static final String USERS_FILE_OPTION = "user_file_fullname";

    private static final String DEFAULT_USERS_FILE = "sample/Users.data";
    
    private static String usersFile = null;

    /**
     * Name of the file last opened successfully; init(options) compares against it so the same
     * file is not reloaded.
     */
    private static String usersFileAlreadyLoaded = null;
    
    private static final String NUMBER_OF_USERS = "user.number";

    /**
     * Never cleared, so a reload adds and overwrites users but keeps those read from an earlier
     * file.
     */
    protected static Map data = new HashMap();



    static {
	init();
    }

    /**
     * A blank or missing option keeps the previous usersFile; while it is still null nothing is
     * reloaded and the default data from class loading stays.
     */
    public void init(Map options) throws InitException {

	String fileName = (String)options.get(USERS_FILE_OPTION);
	if (fileName != null && !"".equals(fileName.trim())) {
	    usersFile = fileName;
	}
	
	if (usersFile != null && !usersFile.equals(usersFileAlreadyLoaded)) {
	    init();
	}
    }

    private static void init() {
	Config config = null;
	if (usersFile != null) {
	    try {
		config =  new Config(usersFile);
		usersFileAlreadyLoaded = usersFile;
	    } catch (ConfigException ce) {
		debug("Exception occured when trying to read usersFile: " + usersFile + ". Exception is: " + ce);
	    }
	}
	// Falls back to the default file when no file was named or it could not be opened; if that
	// also fails, the data is left unchanged.
	if (config == null) {
	    try {
		config =  new Config(DEFAULT_USERS_FILE);
		usersFileAlreadyLoaded = DEFAULT_USERS_FILE;
	    } catch (ConfigException ce) {
		debug("Exception occured when trying to read default usersFile: " + DEFAULT_USERS_FILE + ". Exception is: " + ce);
		return;
	    }
	}
	try {
	    int userNumber = config.getInt(NUMBER_OF_USERS);
	    for (int i = 1; i <= userNumber; i++) {
		String line = config.getString("user." + i);
		int index = 0;
		int oldIndex = index;
		// For example, jdoe:secret:42:admin, guest stores login jdoe with password secret, userid
		// 42 and the trimmed roles admin and guest.
		index = line.indexOf(':');
		String login = line.substring(0, index);
		debug("Found login : " + login);
		oldIndex = index;
		index = line.indexOf(':', index + 1);
		String pass = line.substring(oldIndex + 1, index);
		debug("Found pass for login : " + login);
		oldIndex = index;
		index = line.indexOf(':', index + 1);
		UserData userData = new UserData();
		String userid = line.substring(oldIndex + 1, index);
		userData.setUserId(userid);
		debug("Found id : " + userid);
		userData.addPassword(pass);
		StringTokenizer st = new StringTokenizer(line.substring(index + 1), ",");
		while (st.hasMoreTokens()) {
		    String token = st.nextToken().trim();
		    userData.addRoleName(token);
		    debug("Adding role : " + token);
		}
		// A repeated login replaces the earlier entry.
		data.put(login, userData);
	    }

	} catch (ConfigException | RuntimeException e) {
	    // also a line that lacks its colons: the users read before it are kept
	    debug("An exception occured when initializing user data");
	}
    }

    public String getPassword(String login) {
	UserData userData = (UserData) data.get(login);
	if (userData == null)
	    return null;
	return userData.getPassword();

    }

    private static void debug(String info) {
	System.out.println("LoginPasswordAuthenticator::" + info);
    }

    public boolean authenticate(String login, String password) {
	if (login == null || password == null) {
	    return false;
	}
	UserData userData = (UserData) data.get(login);
	if (userData == null) {
	    return false;
	}
	// Exact, case-sensitive comparison; a null argument or an unknown login gives false.
	return password.equals(userData.getPassword());
    }

    public String getUserId(String login) {
	UserData userData = (UserData) data.get(login);
	if (userData == null)
	    return null;
	return userData.getUserId();
    }

    /**
     * Returns the stored set itself, so changes the caller makes alter that user's roles.
     */
    public Set getRoleNames(String login) {
	UserData userData = (UserData) data.get(login);
	if (userData == null)
	    return null;
	return userData.getRoleNames();
    }

    public void close() {
	// nothing to do here
    }

    public static void main(String[] args) {
	LoginPasswordAuthenticator lpa = new LoginPasswordAuthenticatorImpl();
	if (args.length != 2)
	    return;
	if (lpa.authenticate(args[0], args[1])) {
	    System.out.println("Authentication ok");
	    System.out.println("UserId is : " + lpa.getUserId(args[0]));
	    System.out.println("Roles are : " + lpa.getRoleNames(args[0]));
	} else {
	    System.out.println("Authentication failed");
	}
    }
}
