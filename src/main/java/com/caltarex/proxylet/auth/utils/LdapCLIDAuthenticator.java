package com.caltarex.proxylet.auth.utils;

import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.proxylet.acauth.utils.Utils;
import com.caltarex.proxylet.auth.exceptions.InitException;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;
import com.caltarex.proxylet.auth.interfaces.CLIDAuthenticator;
import com.caltarex.proxylet.auth.interfaces.ReleaseRessources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
*
* This class implements #CLIDAuthenticator
* 
* It searches a user using its CLID and extracts relevant informations.
*/
public class LdapCLIDAuthenticator
        implements CLIDAuthenticator, ReleaseRessources {

    private String initCtx;
    private String ldapURL;
    private String rootDN;
    private String rootPwd;

    private String userRolesFilter, userGroupsFilter, userFilter,
            peopleKey, groupKey;

/**
	 * Name of the user CLID attribute (as it is in Ldap)
	 */
public static String USER_CLID_ATTRIBUTE = null;

/**
	 * Name of the user Role attribute (as it is in Ldap)
	 */
public static String ROLES_ATTRIBUTE = null;

/**
	 * Name of the group attribute (as it is in Ldap)
	 */
public static String GROUP_ATTRIBUTE = null;

/**
	 * Name of the user ID attribute (as it is in Ldap)
	 */
public static String USER_ID_ATTRIBUTE = null;

/**
	 * base to start searching user
	 */
protected String userSearchBase = null;
/**
	 * base to start searching group
	 */
protected String groupsSearchBase = null;
protected DirContext ctx;

/**
 * Any key missing from configParams leaves its field null. The attribute names are static, so
 * every init overwrites them for all instances. Both the context-factory lookup and the connection
 * failures surface as InitException.
 */
public void init(Map configParams) throws InitException {
    // retrieving the injected LDAP attribute names.
    ROLES_ATTRIBUTE = (String) configParams
            .get("Ldap_User_Roles_Attribute");
    GROUP_ATTRIBUTE = (String) configParams.get("Ldap_Group_Name_Attribute");
    USER_ID_ATTRIBUTE = (String) configParams.get("Ldap_User_Id_Attribute");
    USER_CLID_ATTRIBUTE = (String) configParams
            .get("Ldap_User_CLID_Attribute");
    userSearchBase = (String) configParams.get("Ldap_User_Search_Base");
    groupsSearchBase = (String) configParams.get("Ldap_Groups_Search_Base");
    userFilter = (String) configParams.get("Ldap_User_Filter");
    userGroupsFilter = (String) configParams.get("Ldap_User_Groups_Filter");

    ldapURL = (String) configParams.get("Ldap_URL");
    rootDN = (String) configParams.get("Ldap_Root_DN");
    rootPwd = (String) configParams.get("Ldap_Root_Password");

    // the roles search is performed with the same filter as the user search
    userRolesFilter = userFilter;

    // The context factory name comes from the platform configuration rather than configParams, and
    // its bytes are decoded with the default charset.
    try {
        // get Ldap Initial Context
        this.initCtx = new String(Utils.getConfigEntryAsByte(
                "auth.ldap.ldapInitCtx", AuthConstants.AUTH_MODULE_ID));
    } catch (Exception e) {
        throw new InitException(
                "Auth - LdapCLIDAuthenticator::init: an exception occured while trying to init LDAP context: "
                        + e);
    }

    try {
        initLdap();
    } catch (ConfigException ce) {
        throw new InitException(
                "Auth - LdapCLIDAuthenticator::ini: an exception occured while trying to init LDAP connection: "
                        + ce);
    }
}

/**
	 * Initalize the Ldap connection.
	 * 
	 * @throws ConfigException
	 *             in case of an Exception when initializing the connection
	 */
private void initLdap() throws ConfigException {
    // Each call builds a new context. Simple authentication is always requested; the principal and
    // credentials are only sent when configured.
    try {
        // initialize the ldap connection
        Hashtable ldapEnv = new Hashtable(5, 0.75f);
        ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, initCtx);
        ldapEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
        ldapEnv.put(Context.PROVIDER_URL, ldapURL);
        // login/pwd are optional
        if (rootDN != null)
            ldapEnv.put(Context.SECURITY_PRINCIPAL, rootDN);
        if (rootPwd != null)
            ldapEnv.put(Context.SECURITY_CREDENTIALS, rootPwd);

        // ctx changes only when the context opens; after closeLdapConnection a failed attempt
        // leaves it null.
        ctx = new InitialDirContext(ldapEnv);
    } catch (NamingException e) {
        throw new ConfigException(
                "Exception while initializing LdapCLIDAuthenticator: " + e);
    }
}

/**
 * True when at least one CLID attribute value is found for the filtered entries. A null clid or a
 * naming error gives false, and no reconnect is tried here.
 */
public boolean authenticate(String clid) {
    if (clid == null)
        return false;

    String filter = getUserFilter(clid);

    try {
        List values = getAttributeValues(filter, USER_CLID_ATTRIBUTE,
                userSearchBase);
        if ((values != null) && (values.size() > 0)) {
            return true;
        }
    } catch (NamingException e) {
        warn("An exception occured during user authentication: ", e);
    }

    return false;
}

/**
 * Takes the first user id value found. Returns null for a null clid, for no match, or after both
 * attempts fail.
 */
public String getUserId(String clid) {
    String userid = null;

    if (clid == null)
        return null;

    String filter = getUserFilter(clid);

    userid = getAttributeFromLdap(filter, USER_ID_ATTRIBUTE, userSearchBase);

    return userid;
}

/**
 * Makes at most two attempts. After a NamingException it closes and reopens the connection and
 * tries again. A second failure returns null, the same as no match. The userSearchBase parameter
 * hides the field of that name, and the argument is used.
 */
protected String getAttributeFromLdap(String filter,
        String attributeName, String userSearchBase) {
    String attribute = null;

    for (int i = 0; i < 2; i++) {
        try {

            attribute = getAttributeValue(filter, attributeName,
                    userSearchBase);

            return attribute;
        } catch (NamingException ne) {
            // We probably lost Ldap connection !
            if (Traces.pxlet.isEnabled(4)) {
                warn("Lost ldap connection, trying again");
            }
            // try to reconnect !
            closeLdapConnection();
            try {
                initLdap();
            } catch (ConfigException ce) {
                if (Traces.pxlet.isEnabled(4)) {
                    warn("cannot connect to ldap server: " + ce, ce);
                }
            }
        }
    }
    return null;
}

/**
 * Merges role values and group values into one set of names. Returns null for a null clid or an
 * unexpected exception. The loop body runs twice in every case, and the set keeps a repeated name
 * once. On a NamingException the connection is reopened before the next pass.
 */
public Set getRoleNames(String clid) {
    if (clid == null)
        return null;
    String userid;
    try {
        // The group filter is built from the user id, not the CLID, so the id is resolved first.
        userid = getUserId(clid);
        String urfilter = getUserRolesFilter(clid);
        String ugfilter = getUserGroupsFilter(clid, userid);

        Set roleNames = new HashSet();

        // get roles and group roles
        for (int j = 0; j < 2; j++) {
            try {
                // get roles
                List roles = getUserRolesFromLdap(urfilter);
                if (roles != null) {
                    for (int i = 0; i < roles.size(); i++) {
                        String roleName = (String) roles.get(i);
                        roleNames.add(roleName);

                    }
                }
                // get groups roles

                List groups = getUserGroupsFromLdap(ugfilter);
                if (groups != null) {
                    for (int i = 0; i < groups.size(); i++) {
                        String groupName = (String) groups.get(i);
                        roleNames.add(groupName);
                    }
                }
            } catch (NamingException e) {
                // We probably lost Ldap connection !
                if (Traces.pxlet.isEnabled(4)) {
                    warn("Lost ldap connection, trying again: " + e, e);
                }
                // try to reconnect !
                closeLdapConnection();
                try {
                    initLdap();
                } catch (ConfigException ce) {
                    if (Traces.pxlet.isEnabled(4)) {
                        warn("cannot connect to ldap server: " + ce, ce);
                    }
                }
            }
        }
        return roleNames;
    } catch (Exception e) {
        e.printStackTrace();
        warn(
                "An exception occured while trying to retrieve user roles",
                e);
        return null;
    }
}

/**
 * Returns only the first value in search order, or null when there is none.
 */
private String getAttributeValue(String filter,
        String attributeName, String searchbase)
        throws NamingException {
    List values = getAttributeValues(filter, attributeName, searchbase);

    if (values == null || values.isEmpty())
        return null;
    String attribute = (String) values.get(0);

    return attribute;
}

/**
 * Searches the whole subtree under searchbase and requests only the named attribute. Values from
 * every matching entry are collected. Entries lacking the attribute are skipped, so an empty list
 * means no entry or no values.
 */
private List getAttributeValues(String filter,
        String attributeName, String searchbase)
        throws NamingException {
    List values = new ArrayList();

    SearchControls ctls = new SearchControls();
    ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
    if (attributeName != null) {
        String[] attrs = { attributeName };
        ctls.setReturningAttributes(attrs);
    }

    // a connection that could not be reopened: the callers' retry opens it again
    if (ctx == null)
        throw new NamingException("No ldap connection");
    NamingEnumeration answer = ctx.search(searchbase, filter, ctls);

    if (answer == null)
        return null;

    while (answer.hasMore()) {
        SearchResult sr = (SearchResult) answer.next();
        Attributes attrs = sr.getAttributes();

        Attribute a = attrs.get(attributeName);
        if (a == null)
            continue;
        NamingEnumeration vals = a.getAll();
        while (vals.hasMore()) {
            String value;
            Object obj = vals.next();
            try {
                // Binary values arrive as byte[] and are decoded with the default charset; any
                // other value is treated as a String.
                byte[] bytes = (byte[]) obj;
                value = new String(bytes);
            } catch (ClassCastException ex) {
                // Not a byte array
                value = (String) obj;
            }
            values.add(value);
        }
    }
    return values;
}

/**
	 * Returns the ldap attribute values of the user roles matching the
	 * specified filter
	 * 
	 * @param filter
	 * @return
	 */
private List getUserRolesFromLdap(String filter)
        throws NamingException {
    return getAttributeValues(filter, ROLES_ATTRIBUTE,
            userSearchBase);
}

/**
	 * Returns the ldap attribute values of the user groups matching the
	 * specified filter
	 * 
	 * @param filter
	 * @return
	 */
private List getUserGroupsFromLdap(String filter)
        throws NamingException {
    return getAttributeValues(filter, GROUP_ATTRIBUTE,
            groupsSearchBase);
}

/**
	 * Closes the Ldap connection
	 */
public void finalize() {
    // finally close ldap connections
    closeLdapConnection();
    // Errors from the superclass finalizer are ignored, so cleanup never throws.
    try {
        super.finalize();
    } catch (Throwable t) {
    }
}

/**
	 * Close the ldap context
	 */
public void closeLdapConnection() {
    if (Traces.pxlet.isEnabled(7)) {
        debug("closing ldap connection");
    }
    // Errors from close are only logged. ctx is reset to null only after a successful close.
    try {
        if (ctx != null) {
            // close the ldap connection
            ctx.close();
            ctx = null;
            if (Traces.pxlet.isEnabled(7)) {
                debug("ldap connection successfully closed!");
            }
        } else {
            if (Traces.pxlet.isEnabled(7)) {
                debug("ldap connection was already closed!");
            }
        }
    } catch (Throwable t) {
        if (Traces.pxlet.isEnabled(4)) {
            warn("Cannot close ldap connection: " + t, t);
        }
    }
}

/**
	 * Forwards the debug message
	 * 
	 * @param message
	 */
private void debug(String message) {
    Traces.pxlet.logDebug("Auth - LdapCLIDAuthenticator::" + message);
}

/**
	 * Forwards the warning message
	 * 
	 * @param message
	 */
private void warn(String message) {
    Traces.pxlet.logWarn("Auth - LdapCLIDAuthenticator::" + message);
}

/**
	 * Forwards the warning message with an exception
	 * 
	 * @param message
	 * @param throwable
	 */
private void warn(String message, Throwable throwable) {
    Traces.pxlet.logWarn("Auth - LdapCLIDAuthenticator::" + message,
            throwable);
}

/**
 * Replaces only the first occurrence of str, and input without it is returned unchanged. For
 * example, "(clid=$(USER_CLID))" with "123" gives "(clid=123)".
 */
private static String replace(String input, String str, String repl) {
    String mod;
    int idx, len;

    idx = input.indexOf(str);
    len = str.length();

    if (idx < 0)
        return input;

    // every placeholder, not the first alone
    mod = input.substring(0, idx) + repl + replace(input.substring(idx + len), str, repl);
    return mod;
}

/**
 * Escapes the characters that have a special meaning in an LDAP search filter.
 */
private static String escapeFilterValue(String value) {
    // Writes backslash, asterisk, parentheses and NUL as a backslash plus two hex digits. For
    // example, "a*" becomes "a\2a" and matches literally instead of as a wildcard. A null value is
    // returned as null.
    if (value == null)
        return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
        char c = value.charAt(i);
        switch (c) {
        case '\\':
            sb.append("\\5c");
            break;
        case '*':
            sb.append("\\2a");
            break;
        case '(':
            sb.append("\\28");
            break;
        case ')':
            sb.append("\\29");
            break;
        case '\0':
            sb.append("\\00");
            break;
        default:
            sb.append(c);
        }
    }
    return sb.toString();
}

private String getUserFilter(String clid) {
    // The $(USER_CLID) placeholder receives the escaped CLID.
    return replace(userFilter, "$(USER_CLID)", escapeFilterValue(clid));
}

private String getUserRolesFilter(String clid) {
    // Builds the same filter as getUserFilter, because init copies userFilter into
    // userRolesFilter.
    return replace(userRolesFilter, "$(USER_CLID)", escapeFilterValue(clid));
}

private String getUserGroupsFilter(String clid) {
    return getUserGroupsFilter(clid, getUserId(clid));
}

private String getUserGroupsFilter(String clid, String userid) {
    // The group filter uses the $(USER_ID) placeholder, filled with the escaped user id.
    return replace(userGroupsFilter, "$(USER_ID)", escapeFilterValue(userid));
}

/**
 * Closes the component, releasing eventual resources
 */
public void close() {
    closeLdapConnection();
}

}
