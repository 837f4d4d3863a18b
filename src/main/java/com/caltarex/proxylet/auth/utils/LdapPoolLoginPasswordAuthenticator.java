package com.caltarex.proxylet.auth.utils;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.commons.jndi.pool.ManagedDirContext;
import com.caltarex.commons.jndi.pool.PoolDirContextManager;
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
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * LoginPasswordAuthenticator implementation which gets user information from
 * LDAP Server.<br>
 */
public class LdapPoolLoginPasswordAuthenticator implements LoginPasswordAuthenticator, ReleaseRessources
{

    private String initCtx, ldapURL, rootDN, rootPwd, userRolesFilter, userGroupsFilter, userFilter, peopleKey, groupKey;

    public static String PASSWORD_ATTRIBUTE = null;
    public static String ROLES_ATTRIBUTE = null;
    public static String GROUP_ATTRIBUTE = null;
    public static String USER_ID_ATTRIBUTE = null;

    protected String userSearchBase;
    protected String groupsSearchBase;
    protected DirContext ctx = null;
    protected ManagedDirContext mgtCtx = null;

    /**
     * Initializes this instance with a Map. The following entries are read:
     * <ul>
     * <li><code>Ldap_User_Password_Attribute</code> (String): name of the password attribute for the JAAS login module which extracts user
     * information from ldap server</li>
     * <li><code>Ldap_User_Roles_Attribute</code> (String): name of the roles attribute for the JAAS login module which extracts user
     * information from ldap server</li>
     * <li><code>Ldap_Group_Name_Attribute</code> (String): name of the group attribute for the JAAS login module which extracts user
     * information from ldap server</li>
     * <li><code>Ldap_User_Id_Attribute</code> (String): name of the user id attribute for the JAAS login module which extracts user
     * information from ldap server</li>
     * <li><code>Ldap_User_Search_Base</code> (String): user search base for the JAAS login module which extracts user
     * information from ldap server</li>
     * <li><code>Ldap_Groups_Search_Base</code> (String): groups search base for the JAAS login module which extracts
     * user information from ldap server</li>
     * <li><code>Ldap_User_Filter</code> (String): user filter for the JAAS login module which extracts user information
     * from ldap server: must contain the following string pattern &lt$(USER_LOGIN)&gt which will be replaced with user login</li>
     * <li><code>Ldap_User_Groups_Filter</code> (String): user groups filter for the JAAS login module which extracts user
     * information from ldap server: must contain the following string pattern &lt$(USER_LOGIN)&gt which will be replaced with user login
     * </li>
     * <li><code>Ldap_URL</code> (String): URL of the LDAP server</li>
     * <li><code>Ldap_Root_DN</code> (String): root DN used to bind to the ldap server</li>
     * <li><code>Ldap_Root_Password</code> (String): root password used to bind to the ldap server</li>
     * </ul>
     * 
     * @param args
     *            parameters which <code>LoginPasswordAuthenticator</code> has to be initialized with
     * @throws InitException
     *             is thrown if initialization failed
     */
    public void init(Map args) throws InitException
    {
        LdapPoolLoginPasswordAuthenticator.PASSWORD_ATTRIBUTE = (String) args.get("Ldap_User_Password_Attribute");
        LdapPoolLoginPasswordAuthenticator.ROLES_ATTRIBUTE = (String) args.get("Ldap_User_Roles_Attribute");
        LdapPoolLoginPasswordAuthenticator.GROUP_ATTRIBUTE = (String) args.get("Ldap_Group_Name_Attribute");
        LdapPoolLoginPasswordAuthenticator.USER_ID_ATTRIBUTE = (String) args.get("Ldap_User_Id_Attribute");
        this.userSearchBase = (String) args.get("Ldap_User_Search_Base");
        this.groupsSearchBase = (String) args.get("Ldap_Groups_Search_Base");
        this.userFilter = (String) args.get("Ldap_User_Filter");
        this.userGroupsFilter = (String) args.get("Ldap_User_Groups_Filter");
        this.ldapURL = (String) args.get("Ldap_URL");
        this.rootDN = (String) args.get("Ldap_Root_DN");
        this.rootPwd = (String) args.get("Ldap_Root_Password");
        this.userRolesFilter = this.userFilter;

        try
        {
            this.initCtx = new String(Utils.getConfigEntryAsByte("auth.ldap.ldapInitCtx", AuthConstants.AUTH_MODULE_ID));
        }
        catch (Exception ex)
        {
            throw new InitException(
                    "Auth - LdapPoolLoginPasswordAuthenticator::init: an exception occured while trying to init LDAP context: " + ex);
        }

        try
        {
            initLdap();
        }
        catch (ConfigException cex)
        {
            throw new InitException("Auth - LdapPoolLoginPasswordAuthenticator::init: an exception occured while trying to init LDAP connection: " + cex);
        }
    }

    /**
     * Returns ldap context attributes.
     * 
     * @return ldap context attributes
     */
    protected Hashtable initLdapEnvParameters()
    {
        Hashtable env = new Hashtable(5, 0.75f);
        env.put(Context.INITIAL_CONTEXT_FACTORY, this.initCtx);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.PROVIDER_URL, this.ldapURL);
        if (this.rootDN != null)
            env.put(Context.SECURITY_PRINCIPAL, this.rootDN);
        if (this.rootPwd != null)
            env.put(Context.SECURITY_CREDENTIALS, this.rootPwd);
        return env;
    }

    /**
     * inits LDAP connection
     * 
     * @throws ConfigException
     */
    private void initLdap() throws ConfigException
    {
        try
        {

            // Create the initial directory context
            mgtCtx = PoolDirContextManager.getContext(initLdapEnvParameters());
            ctx = mgtCtx.getDirContext();
        }
        catch (NamingException e)
        {
            error("INIT DirContext from Pool FAIL ", e);
            throw new ConfigException("Exception while initializing LdapPoolLoginPasswordAuthenticator: " + e);
        }
    }

    /**
     * Authenticates the <i>login</i> and <i>password</i> parameters by a bind to the directory as
     * the user. An empty password (an anonymous bind) gives false.
     * 
     * @param login
     *            Login of the user
     * @param password
     *            Password of the user
     */
    public boolean authenticate(String login, String password)
    {
        if ((login == null) || (password == null) || (password.length() == 0))
            return false;
        return bind(login, password);
    }

    /**
     * Binds as the first entry the user filter finds. A refused password gives false; a lost
     * connection is reopened and the bind tried once more.
     */
    private boolean bind(String login, String password)
    {
        for (int i = 0; i < 2; i++)
        {
            try
            {
                if (ctx == null)
                    throw new NamingException("No ldap connection");
                SearchControls controls = new SearchControls();
                controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                controls.setReturningAttributes(new String[0]);
                NamingEnumeration na = ctx.search(userSearchBase, getUserFilter(login), controls);
                if (!na.hasMore())
                    return false;
                Hashtable env = new Hashtable(ctx.getEnvironment());
                env.put(Context.SECURITY_PRINCIPAL, ((SearchResult) na.next()).getNameInNamespace());
                env.put(Context.SECURITY_CREDENTIALS, password);
                new InitialDirContext(env).close();
                return true;
            }
            catch (AuthenticationException e)
            {
                return false;
            }
            catch (NamingException e)
            {
                debug("Lost ldap connection, trying again " + i + " " + e);
                invalidateLdapConnection();
                try
                {
                    initLdap();
                }
                catch (ConfigException ex)
                {
                    debug("cannot connect to ldap server: " + ex);
                }
            }
        }
        return false;
    }

    /**
     * Returns the user ID from the <i>login</i> parameter.
     * 
     * @param login
     *            login of the user
     */
    public String getUserId(String login)
    {
        if (login == null)
            return null;
        return (getAttributeFromLdap(getUserFilter(login), LdapPoolLoginPasswordAuthenticator.USER_ID_ATTRIBUTE, userSearchBase));
    }

    /**
     * Returns password of the user from the <i>login</i> parameter.
     * 
     * @param login
     *            login of the user
     */
    public String getPassword(String login)
    {
        if (login == null)
            return null;
        return getAttributeFromLdap(getUserFilter(login), LdapPoolLoginPasswordAuthenticator.PASSWORD_ATTRIBUTE, userSearchBase);
    }

    /**
     * This performs any necessary exception handling and retry the operation if the directory context connection was lost.
     */
    private String getAttributeFromLdap(String filter, String attributeId, String base)
    {
        for (int i = 0; i < 2; i++)
        {
            try
            {
                return getAttributeValue(filter, attributeId, base);
            }
            catch (NamingException e)
            {
                // lost LDAP connection : retry
                debug("Lost ldap connection, trying again " + i + " " + e);
                invalidateLdapConnection();
                try
                {
                    initLdap();
                }
                catch (ConfigException ex)
                {
                    debug("cannot connect to ldap server: " + ex);
                }
            }
        }
        return null;
    }

    /**
     * Returns the set of role and group names of the user from the <i>login</i> parameter.
     * 
     * @param login
     *            login of the user
     */
    public java.util.Set getRoleNames(String login)
    {
        if (login == null)
            return null;
        try
        {
            String rolesFilter = getUserRolesFilter(login);
            String groupsFilter = getUserGroupsFilter(login);

            // two passes; a lost connection (e.g. LDAP timeout) is reconnected before the next pass
            Set roles = new HashSet();
            for (int i = 0; i < 2; i++)
            {
                try
                {
                    List userRoles = getUserRolesFromLdap(rolesFilter);
                    if (userRoles != null)
                    {
                        for (int j = 0; j < userRoles.size(); j++)
                        {
                            roles.add(userRoles.get(j));
                        }
                    }
                    List userGroups = getUserGroupsFromLdap(groupsFilter);
                    if (userGroups != null)
                    {
                        for (int j = 0; j < userGroups.size(); j++)
                        {
                            roles.add(userGroups.get(j));
                        }
                    }
                }
                catch (NamingException e)
                {
                    // lost LDAP connection : retry
                    debug("Lost ldap connection, trying again: " + i + "  " + e);
                    invalidateLdapConnection();
                    try
                    {
                        initLdap();
                    }
                    catch (ConfigException ex)
                    {
                        debug("cannot connect to ldap server: " + ex);
                    }
                }
            }
            return roles;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            debug("EXCEPTION: " + ex);
        }
        return null;
    }

    /**
     * Search for an attribute based on search parameters.
     * 
     * @param filter
     *            LDAP search filter
     * @param attributeName
     *            Name of the attribute.
     */
    private String getAttributeValue(String filter, String attributeName, String base) throws NamingException
    {
        List l = getAttributeValues(filter, attributeName, base);
        if ((l == null) || (l.size() == 0))
            return null;
        return (String) (l.get(0));
    }

    private List getAttributeValues(String filter, String attributeName, String base) throws NamingException
    {
        List results = new ArrayList();
        String[] returnattr = new String[] { attributeName };
        SearchControls answer = new SearchControls();
        answer.setSearchScope(SearchControls.SUBTREE_SCOPE);
        answer.setReturningAttributes(returnattr);
        NamingEnumeration na;
        // a connection that could not be reopened: the callers' retry opens it again
        if (ctx == null)
            throw new NamingException("No ldap connection");
        na = ctx.search(base, filter, answer);

        if (na == null)
        {
            return null;
        }

        while (na.hasMore())
        {
            Object value;
            Attribute attr;
            SearchResult result = (SearchResult) na.next();
            attr = result.getAttributes().get(attributeName);
            if (attr == null)
                continue;
            NamingEnumeration ne = attr.getAll();
            while (ne.hasMore())
            {
                // values may come back either as byte arrays or as strings
                value = ne.next();
                byte[] bvalue = null;
                String svalue = null;
                try
                {
                    bvalue = (byte[]) value;
                    svalue = new String(bvalue);
                }
                catch (ClassCastException ex)
                {
                    svalue = (String) value;
                }
                results.add(svalue);
            }
        }
        return results;
    }

    /**
     * Returns the list of role names matching the given user roles filter.
     * 
     * @param filter
     *            LDAP search filter
     */
    private List getUserRolesFromLdap(String filter) throws NamingException
    {
        // get result
        return getAttributeValues(filter, LdapPoolLoginPasswordAuthenticator.ROLES_ATTRIBUTE, userSearchBase);
    }

    /**
     * Returns the list of group names matching the given user groups filter.
     * 
     * @param filter
     *            LDAP search filter
     */
    private List getUserGroupsFromLdap(String filter) throws NamingException
    {
        // get result
        return getAttributeValues(filter, LdapPoolLoginPasswordAuthenticator.GROUP_ATTRIBUTE, groupsSearchBase);
    }

    /**
     * Closes the connection with the LDAP before leaving.
     */
    public void finalize()
    {
        closeLdapConnection();
        try
        {
            super.finalize();
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * Closes the account connection with the LDAP before leaving.
     */
    public void closeLdapConnection()
    {
        debug("closing ldap connection");
        try
        {
            if (mgtCtx != null)
            {
                mgtCtx.close();
                ctx = null;
                debug("ldap connection successfully closed (returned to the pool)!");
            }
            else
            {
                ctx = null;
                debug("ldap connection was already closed!");
            }
        }
        catch (Throwable e)
        {
            warn("Cannot close ldap connection: " + e);
        }
    }

    // Debug, Warn and Error Functions.

    private void debug(String mesg)
    {
        Logger.log(this, 3, "Auth - LdapPoolLoginPasswordAuthenticator::" + mesg);
    }

    private void warn(String mesg)
    {
        Logger.log(this, 1, "Auth - LdapPoolLoginPasswordAuthenticator::" + mesg);
    }

    private void error(String mesg, Exception exc)
    {
        Logger.log(this, 0, "Auth - LdapPoolLoginPasswordAuthenticator::" + mesg, exc);
    }

    private static String replace(String str, String pattern, String replace)
    {
        int s = 0;
        int l = pattern.length();

        if ((s = str.indexOf(pattern)) < 0)
        {
            return str;
        }
        // every placeholder, not the first alone
        return str.substring(0, s) + replace + replace(str.substring(s + l), pattern, replace);
    }

    /**
     * Escapes the characters which have a special meaning in an LDAP search filter (RFC 4515).
     */
    private static String escapeFilterValue(String value)
    {
        if (value == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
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

    private String getUserFilter(String login)
    {
        return replace(userFilter, "$(USER_LOGIN)", escapeFilterValue(login));
    }

    private String getUserRolesFilter(String login)
    {
        return replace(userRolesFilter, "$(USER_LOGIN)", escapeFilterValue(login));
    }

    private String getUserGroupsFilter(String login)
    {
        return replace(userGroupsFilter, "$(USER_LOGIN)", escapeFilterValue(login));
    }

    private void invalidateLdapConnection()
    {
        if (mgtCtx != null)
        {
            mgtCtx.invalidate();
            closeLdapConnection();
        }
    }

    public void close()
    {
        closeLdapConnection();
    }
}
