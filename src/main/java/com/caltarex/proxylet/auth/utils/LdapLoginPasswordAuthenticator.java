/*
 * Checks a login and password against an LDAP directory, and reads a user's id, stored password
 * and role names from it. init copies the settings out of the parameter map, reads the JNDI
 * context factory from configuration and opens one connection in ctx; every later search and bind
 * goes through it, so init must run first. Each login is escaped and put in place of the
 * $(USER_LOGIN) placeholder of a configured filter before a subtree search. When a search fails
 * with a NamingException, the connection is closed, reopened by initLdap and the work tried once
 * more. close and closeLdapConnection release the connection.
 */
package com.caltarex.proxylet.auth.utils;

import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.proxylet.acauth.utils.Utils;
import com.caltarex.proxylet.auth.exceptions.InitException;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;
import com.caltarex.proxylet.auth.interfaces.LoginPasswordAuthenticator;
import com.caltarex.proxylet.auth.interfaces.ReleaseRessources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;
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
 * Implements a LoginPasswordAuthenticator
 * 
 */

public class LdapLoginPasswordAuthenticator implements
        LoginPasswordAuthenticator, ReleaseRessources {

    /**
     * Class name of the JNDI initial context factory, read from the auth.ldap.ldapInitCtx
     * configuration entry in init; initLdap needs it set.
     */
    private String initCtx;
    private String ldapURL;
    private String rootDN;
    private String rootPwd;
    /**
     * Filter templates holding $(USER_LOGIN); getUserFilter and its siblings fill in the escaped
     * login.
     */
    private String userRolesFilter;
    private String userGroupsFilter;
    private String userFilter;
    private String peopleKey;
    private String groupKey;

    /**
     * These attribute names are static, so each init call overwrites them for every instance of
     * this class; they stay null until init runs.
     */
    public static String PASSWORD_ATTRIBUTE = null;
    public static String ROLES_ATTRIBUTE = null;
    public static String GROUP_ATTRIBUTE = null;
    public static String USER_ID_ATTRIBUTE = null;

    /**
     * userSearchBase roots the user, id, password and role searches; groupsSearchBase roots only
     * the group-name search.
     */
    protected String userSearchBase;
    protected String groupsSearchBase;
    /**
     * The one shared connection. It is null after closeLdapConnection or after a reopen that
     * failed, and the search code turns that null into a NamingException so the retry loops reopen
     * it.
     */
    protected DirContext ctx;

    /**
     * Must be called before any other method. A failure reading the factory entry, or a failure
     * opening the connection, is rethrown as InitException with the cause's text.
     */
    public void init(Map params) throws InitException {
        PASSWORD_ATTRIBUTE = (String) params.get("Ldap_User_Password_Attribute");
        ROLES_ATTRIBUTE = (String) params.get("Ldap_User_Roles_Attribute");
        GROUP_ATTRIBUTE = (String) params.get("Ldap_Group_Name_Attribute");
        USER_ID_ATTRIBUTE = (String) params.get("Ldap_User_Id_Attribute");
        userSearchBase = (String) params.get("Ldap_User_Search_Base");
        groupsSearchBase = (String) params.get("Ldap_Groups_Search_Base");
        userFilter = (String) params.get("Ldap_User_Filter");
        userGroupsFilter = (String) params.get("Ldap_User_Groups_Filter");

        ldapURL = (String) params.get("Ldap_URL");
        rootDN = (String) params.get("Ldap_Root_DN");
        rootPwd = (String) params.get("Ldap_Root_Password");

        // roles are read from the user entry itself
        this.userRolesFilter = this.userFilter;

        try {
            // The configured bytes become a String in the platform default charset.
            initCtx = new String(Utils
                    .getConfigEntryAsByte("auth.ldap.ldapInitCtx", AuthConstants.AUTH_MODULE_ID));
        } catch (Exception e) {
            throw new InitException(
                    "Auth - LdapLoginPasswordAuthenticator::init: an exception occured while trying to init LDAP context: "
                            + e);
        }

        try {
            initLdap();
        } catch (ConfigException e) {
            throw new InitException(
                    "Auth - LdapLoginPasswordAuthenticator::init: an exception occured while trying to init LDAP connection: "
                            + e);
        }
    }

    /**
     * Builds the environment from the current settings and stores a new connection in ctx; callers
     * close the old one first. On a NamingException, ctx keeps its previous value and a
     * ConfigException is thrown.
     */
    private void initLdap() throws ConfigException {

        try {
            // Initialization of LDAP.
            // Set up environment for creating initial context.
            Hashtable env = new Hashtable(5, 0.75f);

            env.put(Context.INITIAL_CONTEXT_FACTORY, initCtx);

            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            // Provider.
            env.put(Context.PROVIDER_URL, ldapURL);
            // Password
            if (rootDN != null) // in case of anonymous access
                env.put(Context.SECURITY_PRINCIPAL, rootDN);
            if (rootPwd != null) // in case of anonymous access
                env.put(Context.SECURITY_CREDENTIALS, rootPwd);

            ctx = new InitialDirContext(env);

        } catch (NamingException e) {
            throw new ConfigException(
                    "Exception while initializing LdapLoginPasswordAuthenticator: "
                            + e);
        }
    }

    /**
     * Binds to the directory as the user with the supplied password, so the directory checks it
     * however it stores it. A null login, a null or empty password (an anonymous bind), or an
     * unknown user gives false.
     */
    public boolean authenticate(String login, String password) {
        if (login != null && password != null && password.length() > 0) {
            return bind(login, password);
        } else {
            return false;
        }
    }

    /**
     * Binds as the first entry the user filter finds. A refused password gives false; a lost
     * connection is reopened and the bind tried once more.
     */
    private boolean bind(String login, String password) {
        // At most two passes. A NamingException in the first pass reopens the connection and the
        // second pass tries again; if that one fails too, the loop ends and false is returned.
        for (int i = 0; i < 2; i++) {
            try {
                if (ctx == null)
                    throw new NamingException("No ldap connection");
                SearchControls searchCtls = new SearchControls();
                searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                // No attributes are requested, since only the entry's distinguished name is needed
                // for the bind.
                searchCtls.setReturningAttributes(new String[0]);
                NamingEnumeration answers = ctx.search(userSearchBase, getUserFilter(login), searchCtls);
                // No matching entry means an unknown user: false at once, with no retry.
                if (!answers.hasMore())
                    return false;
                // Copies the shared connection's environment so factory, URL and authentication
                // type stay the same and only principal and credentials change. Creating the
                // context submits the bind, and it is closed at once since only the outcome
                // matters.
                Hashtable env = new Hashtable(ctx.getEnvironment());
                // Only the first entry found is used, even if the filter matches several.
                env.put(Context.SECURITY_PRINCIPAL, ((SearchResult) answers.next()).getNameInNamespace());
                env.put(Context.SECURITY_CREDENTIALS, password);
                new InitialDirContext(env).close();
                return true;
            } catch (AuthenticationException e) {
                return false;
            } catch (NamingException e) {
                closeLdapConnection();
                try {
                    initLdap();
                } catch (ConfigException ce) {
                    if (Traces.pxlet.isEnabled(4)) {
                        warn("cannot connect to ldap server: " + ce);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first value of USER_ID_ATTRIBUTE found on the entries matching the user filter,
     * or null for a null login, no such value, or two failed tries.
     */
    public String getUserId(String login) {
        if (login == null)
            return null;
        return getAttributeFromLdap(getUserFilter(login), USER_ID_ATTRIBUTE,
                userSearchBase);
    }

    /**
     * Same lookup as getUserId, but for PASSWORD_ATTRIBUTE; a binary value comes back decoded in
     * the platform default charset.
     */
    public String getPassword(String login) {
        if (login == null)
            return null;
        return getAttributeFromLdap(getUserFilter(login), PASSWORD_ATTRIBUTE,
                userSearchBase);
    }

    /**
     * Up to two tries: success breaks out at once, and a NamingException closes and reopens the
     * connection before the second. If both fail, null is returned, just as for a user without the
     * attribute.
     */
    private String getAttributeFromLdap(String filter, String attribute,
            String context) {
        String attributeValue = null;

        for (int i = 0; i < 2; i++) {
            try {
                attributeValue = getAttributeValue(filter, attribute, context);
                break;
            } catch (NamingException e) {
                // The LDAP server has closed our connection or we get an
                // internal error
                // trying again...
                if (Traces.pxlet.isEnabled(7)) {
                    debug("Lost ldap connection, trying again");
                }
                closeLdapConnection();
                try {
                    initLdap();
                } catch (ConfigException ce) {
                    if (Traces.pxlet.isEnabled(4)) {
                        warn("cannot connect to ldap server: " + ce);
                    }
                }
            }
        }
        return attributeValue;
    }

    /**
     * Merges the roles on the user entry with the group names found under groupsSearchBase into
     * one set, so a name found in both appears once. A null login gives null; an exception other
     * than NamingException, such as one from a null filter template, is logged and also gives
     * null.
     */
    public Set getRoleNames(String login) {
        if (login == null)
            return null;
        Set roleNames;
        List roles;
        List groups;
        try {
            String rolesFilter = getUserRolesFilter(login);
            String groupsFilter = getUserGroupsFilter(login);
            roleNames = new HashSet();

            // A NamingException reopens the connection before the next pass. If both passes fail,
            // the set is returned empty rather than null, holding only what was added before the
            // failure.
            for (int i = 0; i < 2; i++) {
                try {
                    // rolesFilter equals the user filter, so this reads ROLES_ATTRIBUTE from the
                    // user's own entry under userSearchBase.
                    roles = getUserRolesFromLdap(rolesFilter);
                    if (roles != null) {
                        for (int m = 0; m < roles.size(); m++) {
                            roleNames.add(roles.get(m));
                        }
                    }
                    groups = getUserGroupsFromLdap(groupsFilter);
                    if (groups != null) {
                        for (int m = 0; m < groups.size(); m++) {
                            roleNames.add(groups.get(m));
                        }
                    }
                } catch (NamingException e) {
                    // The LDAP server has closed our connection or we get an
                    // internal error
                    // trying again...
                    if (Traces.pxlet.isEnabled(4)) {
                        warn("Lost ldap connection, trying again: " + e);
                    }
                    closeLdapConnection();
                    try {
                        initLdap();
                    } catch (ConfigException ce) {
                        if (Traces.pxlet.isEnabled(4)) {
                            warn("cannot connect to ldap server: " + ce);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Traces.pxlet.isEnabled(4)) {
                warn("EXCEPTION: " + e, e);
            }
            roleNames = null;
        }
        return roleNames;
    }

    /**
     * Reduces the list to its first value, or null when the list is null or empty.
     */
    private String getAttributeValue(String filter, String attribute,
            String context) throws NamingException {
        List values = getAttributeValues(filter, attribute, context);
        return (values == null || values.size() == 0) ? null : (String) values
                .get(0);
    }

    /**
     * Searches the subtree under context with filter, asking only for attribute. It collects every
     * value of that attribute from every matching entry in result order and skips entries that
     * lack it. Byte-array values are decoded in the platform default charset; other values are
     * cast to String.
     */
    private List getAttributeValues(String filter, String attribute,
            String context) throws NamingException {
        List list = new ArrayList();
        String[] attributeFilter = new String[] { attribute };
        SearchControls searchCtls = new SearchControls();
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        searchCtls.setReturningAttributes(attributeFilter);
        String value;
        NamingEnumeration answers;
        // a connection that could not be reopened: the callers' retry opens it again
        if (ctx == null)
            throw new NamingException("No ldap connection");
        // A null answer is passed on as null, which the callers treat like no values.
        if ((answers = ctx.search(context, filter, searchCtls)) == null) {
            return null;
        }
        while (answers.hasMore()) {
            Attribute roleAtt;
            SearchResult result = (SearchResult) answers.next();
            Attributes attrs = result.getAttributes();
            if ((roleAtt = attrs.get(attribute)) == null)
                continue;
            NamingEnumeration answers1 = roleAtt.getAll();
            while (answers1.hasMore()) {
                Object val = answers1.next();
                if (val == null) {
                    value = null;
                }
                try {
                    byte[] b = (byte[]) val;
                    value = new String(b);
                } catch (ClassCastException cce) {
                    value = (String) val;
                }
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Roles come from user entries under userSearchBase.
     */
    private List getUserRolesFromLdap(String filter) throws NamingException {
        return getAttributeValues(filter, ROLES_ATTRIBUTE, userSearchBase);
    }

    /**
     * Group names come from entries under groupsSearchBase, matched by the groups filter.
     */
    private List getUserGroupsFromLdap(String filter) throws NamingException {
        return getAttributeValues(filter, GROUP_ATTRIBUTE, groupsSearchBase);
    }

    /**
     * Closes the connection when the object is collected; anything thrown by the superclass
     * finalizer is ignored.
     */
    public void finalize() {
        closeLdapConnection();
        try {
            super.finalize();
        } catch (Throwable t) {
        }
    }

    /**
     * Closes ctx and sets it to null so the next search throws and gets reopened; with ctx already
     * null it only logs. A Throwable from close is logged, not thrown, and ctx then keeps its old
     * reference until initLdap replaces it.
     */
    public void closeLdapConnection() {
        if (Traces.pxlet.isEnabled(7)) {
            debug("closing ldap connection");
        }
        try {
            if (ctx != null) {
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
                warn("Cannot close ldap connection: " + t);
            }
        }
    }

    private void debug(String s) {
        Traces.pxlet.logDebug("Auth - LdapLoginPasswordAuthenticator::" + s);
    }

    private void warn(String s) {
        Traces.pxlet.logWarn("Auth - LdapLoginPasswordAuthenticator::" + s);
    }

    private void warn(String s, Exception e) {
        Traces.pxlet.logWarn("Auth - LdapLoginPasswordAuthenticator::" + s, e);
    }

    /**
     * Replaces each occurrence, recursing on the remainder, so the inserted text is never scanned
     * again. Example: "(|(uid=$(USER_LOGIN))(mail=$(USER_LOGIN)))" with bob gives
     * "(|(uid=bob)(mail=bob))".
     */
    private static String replace(String name, String search, String replace) {
        int index = name.indexOf(search);
        int len = search.length();
        if (index < 0)
            return name;
        // every placeholder, not the first alone
        return name.substring(0, index) + replace
                + replace(name.substring(index + len), search, replace);
    }

    // Escapes the LDAP filter special characters of a value (RFC 4515).
    private static String escapeFilterValue(String value) {
        // For example, the login a*(b becomes a\2a\28b, so it only matches literally and cannot
        // add wildcards or clauses to the filter.
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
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

    /**
     * Example: template "(uid=$(USER_LOGIN))" and login jo)x give "(uid=jo\29x)".
     */
    private String getUserFilter(String login) {
        return replace(this.userFilter, "$(USER_LOGIN)", escapeFilterValue(login));
    }

    private String getUserRolesFilter(String login) {
        return replace(this.userRolesFilter, "$(USER_LOGIN)", escapeFilterValue(login));
    }

    private String getUserGroupsFilter(String login) {
        return replace(this.userGroupsFilter, "$(USER_LOGIN)", escapeFilterValue(login));
    }

    /**
     * The ReleaseRessources entry point; it releases the shared connection just as
     * closeLdapConnection does.
     */
    public void close() {
        closeLdapConnection();
    }
}
