/*
 * Accepts a caller by a CLID found in an LDAP directory, and reads the user id and role names for
 * it through a connection borrowed from PoolDirContextManager. init copies the settings, reads the
 * JNDI context factory from configuration and borrows a ManagedDirContext, kept in mgtCtx, whose
 * DirContext in ctx every search uses. The CLID is escaped and put in place of $(USER_CLID) in the
 * user filter, while the group filter takes the escaped user id in place of $(USER_ID), so
 * getRoleNames looks the user id up first. On a NamingException the connection is invalidated and
 * a new one borrowed; getUserId and getRoleNames then try once more.
 */
package com.caltarex.proxylet.auth.utils;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.commons.jndi.pool.ManagedDirContext;
import com.caltarex.commons.jndi.pool.PoolDirContextManager;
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
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Implemente a CLIDAuthenticator using pooled Ldap connection
 * 
 */

public class LdapPoolCLIDAuthenticator implements
        CLIDAuthenticator, ReleaseRessources {
    
    /**
     * Class name of the JNDI initial context factory, read from the auth.ldap.ldapInitCtx
     * configuration entry in init; it is part of every environment handed to the pool.
     */
    private String initCtx;
    private String ldapURL;
    private String rootDN;
    private String rootPwd;
    /**
     * Filter templates: the user and roles filters hold $(USER_CLID), and the groups filter holds
     * $(USER_ID).
     */
    private String userRolesFilter;
    private String userGroupsFilter;
    private String userFilter;
    private String peopleKey;
    private String groupKey;
    
    /**
     * Static attribute names, so each init call overwrites them for every instance of this class;
     * they stay null until init runs.
     */
    public static String USER_CLID_ATTRIBUTE = null;
    public static String ROLES_ATTRIBUTE = null;   
    public static String GROUP_ATTRIBUTE = null;   
    public static String USER_ID_ATTRIBUTE = null;   

    protected String userSearchBase;
    protected String groupsSearchBase;
    /**
     * ctx is the DirContext of mgtCtx, and initLdap sets both. ctx is cleared when the managed
     * context is closed, and the search code turns a null ctx into a NamingException.
     */
    protected DirContext ctx = null;
    protected ManagedDirContext mgtCtx = null;

    /**
     * Must be called before any other method. A failure reading the factory entry, or a failure
     * borrowing the first connection, is rethrown as InitException.
     */
    public void init(Map params) throws InitException {
        ROLES_ATTRIBUTE = (String) params.get("Ldap_User_Roles_Attribute");
        GROUP_ATTRIBUTE = (String) params.get("Ldap_Group_Name_Attribute");
        USER_ID_ATTRIBUTE = (String) params.get("Ldap_User_Id_Attribute");
        USER_CLID_ATTRIBUTE = (String) params.get("Ldap_User_CLID_Attribute");
        userSearchBase = (String) params.get("Ldap_User_Search_Base");   
        groupsSearchBase = (String) params.get("Ldap_Groups_Search_Base");   
        userFilter = (String) params.get("Ldap_User_Filter");   
        userGroupsFilter = (String) params.get("Ldap_User_Groups_Filter");   

        ldapURL = (String) params.get("Ldap_URL");
        rootDN  = (String)params.get("Ldap_Root_DN");
        rootPwd  = (String)params.get("Ldap_Root_Password");

        // roles are read from the user entry itself
        this.userRolesFilter = this.userFilter;
        
        try
        {
            initCtx = new String(Utils.getConfigEntryAsByte("auth.ldap.ldapInitCtx", AuthConstants.AUTH_MODULE_ID));
        }
        catch (Exception e)
        {
            throw new InitException("Auth - LdapPoolCLIDAuthenticator::init: an exception occured while trying to init LDAP context: " +e);
        }

        try
        {
            initLdap();
        }
        catch (ConfigException e)
        {
            throw new InitException("Auth - LdapPoolCLIDAuthenticator::ini: an exception occured while trying to init LDAP connection: " +e);
        }
    }

    /**
     * In order to use pooling we must provide the env
     * parameters each time we get a context.
     */
    private Hashtable initLdapEnvParameters()
    {
            // Initialization of LDAP.
            // Set up environment for creating initial context.
            Hashtable env = new Hashtable(5, 0.75f);

            env.put(Context.INITIAL_CONTEXT_FACTORY, initCtx);

            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            // Provider.
            env.put(Context.PROVIDER_URL, ldapURL);
            // Password
            if (rootDN != null) // in case of anonymous access
        		env.put(Context.SECURITY_PRINCIPAL , rootDN);
        	// A null rootDN or rootPwd leaves its key out, so the pooled connection binds without
        	// that value.
        	if (rootPwd != null) // in case of anonymous access
            	env.put(Context.SECURITY_CREDENTIALS, rootPwd);
            
            return env;
    }

    /**
     * Asks the pool for a managed context matching this environment and keeps it and its
     * DirContext. On a NamingException both fields keep their previous values and a
     * ConfigException is thrown.
     */
    private void initLdap() throws ConfigException {
        try {
        	mgtCtx = PoolDirContextManager.getContext(initLdapEnvParameters());
        	ctx = mgtCtx.getDirContext();

        } catch (NamingException e) {
            throw new ConfigException(
                    "Exception while initializing LdapPoolCLIDAuthenticator: "
                    + e);
        }
    }

    /**
     * A CLID is accepted when the user filter matches at least one entry carrying the CLID
     * attribute. There is no retry: a NamingException invalidates the pooled connection, asks the
     * pool for another one for the next call, and returns false.
     */
    public boolean authenticate(String clid) {
        if (clid == null) return false;
        String filter = getUserFilter(clid);
        try {
        	// A matching entry without the CLID attribute is skipped by getAttributeValues, so it
        	// does not count toward acceptance.
        	List values = getAttributeValues(filter, USER_CLID_ATTRIBUTE, userSearchBase);
        	return (values != null && values.size() > 0);
        } catch (NamingException ne) {
        	invalidateLdapConnection();
        	warn("An exception occured during user authentication: ", ne);
        	try {
        		// Borrows a fresh connection for the next call; if that fails, ctx stays null and
        		// the next search throws at once, which starts the reopen again.
        		initLdap();
        	} catch (ConfigException ce) {
        		debug("cannot connect to ldap server: " + ce);
        	}
        	return false;
        }
    }

    /**
     * Returns the first USER_ID_ATTRIBUTE value on the entries the CLID filter matches, or null
     * for a null CLID, no value, or two failed tries.
     */
    public String getUserId(String clid) {
        if (clid == null) 
        	return null;
        return getAttributeFromLdap(getUserFilter(clid), USER_ID_ATTRIBUTE, userSearchBase);
    }

    /**
     * Up to two tries: success breaks out at once, and a NamingException invalidates the
     * connection and borrows a new one before the second. If both fail, null is returned.
     */
    protected String getAttributeFromLdap(String filter, String attribute, String context) {
        String attributeValue = null;
        
        for (int i=0; i<2; i++) {
            try {
            	attributeValue = getAttributeValue(filter, attribute, context);
                break;
            } catch (NamingException e) {
                // The LDAP server has closed our connection or we get an internal error
                // trying again...
                debug("Lost ldap connection, trying again" + i + e);
                invalidateLdapConnection();
                try {
                	initLdap();
                } catch (ConfigException ce) {
                	debug("cannot connect to ldap server: " + ce);
                }
            }
        }
        return attributeValue;
    }

    /**
     * Merges the roles on the user entry with the group names found under groupsSearchBase into
     * one set, so a name found in both appears once. A null CLID gives null; any other exception
     * outside the NamingException handling invalidates the connection and gives null.
     */
    public Set getRoleNames(String clid) {
        if (clid == null) return null;
        Set roleNames;
        List roles;
        List groups;
        try {
            // The user id is fetched first because the groups filter is keyed by it rather than by
            // the CLID.
            String userId = getUserId(clid);
            String rolesFilter = getUserRolesFilter(clid);
            String groupsFilter = getUserGroupsFilter(clid, userId);
            roleNames = new HashSet();
            
            // A NamingException invalidates the connection and borrows a new one before the next
            // pass. If both passes fail, the set is returned empty rather than null.
            for (int i=0; i<2; i++) {
	            try {
	            	roles = getUserRolesFromLdap(rolesFilter);
	            	if (roles != null) {
	            		for (int m=0; m<roles.size(); m++)
	            			roleNames.add(roles.get(m));
	            	}
	            	groups = getUserGroupsFromLdap(groupsFilter);
	            	if (groups != null) {
	            		for (int m=0; m<groups.size(); m++)
	            			roleNames.add(groups.get(m));
	            	}
	            }
	            catch (NamingException e) {
	                // The LDAP server has closed our connection or we get an internal error
	                // trying again...
	                debug("Lost ldap connection, trying again:" + i + e);
	                invalidateLdapConnection();
	                try {
	                 	initLdap();
	                } catch (ConfigException ce) {
	                	debug("cannot connect to ldap server: " + ce);
	                }
	            }
            }
        }
        catch (Exception e) {
            invalidateLdapConnection();
            e.printStackTrace();
            debug("EXCEPTION: " + e);
            roleNames = null;
        }        
        return roleNames;
    }
    
    /**
     * Reduces the list to its first value, or null when the list is null or empty.
     */
    private String getAttributeValue(String filter, String attribute, String context) throws NamingException {
    	List values = getAttributeValues(filter, attribute, context);
    	return (values == null || values.size() == 0) ? null : (String)values.get(0); 
    }
    		
    /**
     * Searches the subtree under context with filter and collects every value of attribute from
     * every matching entry in result order, skipping entries that lack it. With a null attribute,
     * no returning-attribute list is set on the controls.
     */
    private List getAttributeValues(String filter, String attribute, String context) throws NamingException {
		List list = new ArrayList();
        String value = null;
        SearchControls searchCtls = new SearchControls();
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        if (attribute != null) {
            String[] attributeFilter = new String[] { attribute };
            searchCtls.setReturningAttributes(attributeFilter);
        }
        NamingEnumeration answers;
        // a connection that was invalidated or could not be reopened: the callers' retry opens it
        // again
        if (ctx == null)
            throw new NamingException("No ldap connection");
        // A null answer is passed on as null, which the callers treat like no values.
        if ((answers = ctx.search(context , filter , searchCtls)) == null)
        {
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
                if (val == null) value = null;
                try {
                	// Byte-array values are decoded in the platform default charset; other values
                	// are cast to String.
                	byte[] b = (byte[])val;
                	value = new String(b);
                }
                catch (ClassCastException cce) {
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
     * Group names come from entries under groupsSearchBase, matched by the user-id-keyed groups
     * filter.
     */
    private List getUserGroupsFromLdap(String filter) throws NamingException  {
    	return getAttributeValues(filter, GROUP_ATTRIBUTE, groupsSearchBase);
    }


    /**
     * Hands the connection back when the object is collected; anything thrown by the superclass
     * finalizer is ignored.
     */
    public void finalize() {
        closeLdapConnection();
    	try {
    		super.finalize();
    	} catch (Throwable t) {};
    }

    /**
     * Closes the managed context, which the log text describes as returning it to the pool, and
     * clears ctx; mgtCtx keeps its reference until initLdap replaces it. A Throwable is logged,
     * not thrown.
     */
    public void closeLdapConnection() {
        try {
            if(mgtCtx != null) { 
            	mgtCtx.close();
                ctx=null;
                debug("ldap connection successfully closed (returned to the pool)!");
            }
            else {	
            	ctx = null;
            	debug("ldap connection was already closed!");
            }
        } catch (Throwable t) {
            warn("Cannot close ldap connection: " + t);
        }
    }
    
    /**
     * Acts only when a managed context exists. It marks that context invalid and then closes it,
     * so ctx ends up null.
     */
    private void invalidateLdapConnection(){
    	if(mgtCtx != null) { 
	    	mgtCtx.invalidate();
	        closeLdapConnection();
    	}	
    }

    private void debug(String s){
    	Logger.log(this, 3, "Auth - LdapPoolCLIDAuthenticator::" + s);
    }
    
    private void warn(String s){
    	Logger.log(this, 1, "Auth - LdapPoolCLIDAuthenticator::" + s);
    }

    private void warn(String s, Exception e){
    	Logger.log(this, 1, "Auth - LdapPoolCLIDAuthenticator::" + s, e);
    }
    
    private void error(String s, Exception e){
    	Logger.log(this, 0, "Auth - LdapPoolCLIDAuthenticator::" + s, e);
    }
    
	/**
	 * Replaces each occurrence, recursing on the remainder, so the inserted text is never scanned
	 * again. Example: "(clid=$(USER_CLID))" with 123 gives "(clid=123)".
	 */
	private static String replace(String name, String search, String replace) {
		int index = name.indexOf(search);
		int len = search.length();
		if (index < 0) return name;
		// every placeholder, not the first alone
		return name.substring(0, index) + replace + 
			   replace(name.substring(index + len), search, replace);
	}

	// Escapes the LDAP filter special characters of a value (RFC 4515).
	private static String escapeFilterValue(String value) {
		// For example, a value a*(b becomes a\2a\28b, so it only matches literally and cannot add
		// wildcards or clauses to the filter.
		if (value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\5c"); break;
			case '*': sb.append("\\2a"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private String getUserFilter(String clid) {
		return replace(this.userFilter, "$(USER_CLID)", escapeFilterValue(clid));
	}
	
	private String getUserRolesFilter(String clid) {
		return replace(this.userRolesFilter, "$(USER_CLID)", escapeFilterValue(clid));
	}
	
	/**
	 * Costs one more directory lookup, since the user id is fetched before the filter is built.
	 */
	private String getUserGroupsFilter(String clid) {
		return getUserGroupsFilter(clid, getUserId(clid));
	}
	
	/**
	 * The clid argument is not used; only the escaped userId is substituted. Example: template
	 * "(memberUid=$(USER_ID))" with user id jdoe gives "(memberUid=jdoe)".
	 */
	private String getUserGroupsFilter(String clid, String userId) {
		return replace(this.userGroupsFilter, "$(USER_ID)", escapeFilterValue(userId));
	}
	
	/**
	 * The ReleaseRessources entry point; it closes the managed connection just as
	 * closeLdapConnection does.
	 */
	public void close() {
		closeLdapConnection();
	}
}
