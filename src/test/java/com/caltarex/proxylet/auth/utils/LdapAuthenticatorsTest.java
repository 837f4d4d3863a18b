/*
 * Starts an in-memory LDAP directory on a loopback port with users bob and eve and a staff group,
 * then drives the plain and pooled LDAP authenticators through the same option map and checks
 * PoolDirContextManager's reuse of a released context. The server is shared by all tests, started
 * once before them and shut down once after them. options() builds the settings each
 * authenticator's init receives, differing only in the user filter and the groups filter.
 */
package com.caltarex.proxylet.auth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.caltarex.commons.jndi.pool.ManagedDirContext;
import com.caltarex.commons.jndi.pool.PoolDirContextManager;
import com.caltarex.proxylet.auth.interfaces.CLIDAuthenticator;
import com.caltarex.proxylet.auth.interfaces.LoginPasswordAuthenticator;
import com.caltarex.proxylet.auth.interfaces.ReleaseRessources;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SaltedMessageDigestInMemoryPasswordEncoder;
import com.unboundid.ldap.listener.Base64PasswordEncoderOutputFormatter;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LdapAuthenticatorsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static InMemoryDirectoryServer server;
	static String url;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("dbase.dir", tmp.getRoot().getPath());
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// The admin entry gets bind credentials; options() uses it as the root DN and password.
		cfg.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "adminpw");
		// passwords are stored hashed, as directories keep them
		cfg.setPasswordEncoders(new SaltedMessageDigestInMemoryPasswordEncoder("{SSHA256}", Base64PasswordEncoderOutputFormatter.getInstance(),
				MessageDigest.getInstance("SHA-256"), 8, true, true));
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		server = new InMemoryDirectoryServer(cfg);
		server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		server.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		server.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
		// Bob has the title admin and is the only member of staff, so his roles are {admin,
		// staff}; eve has neither, so her role set is empty.
		server.add("dn: uid=bob,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: bob", "cn: Bob", "sn: B",
				"userPassword: secret", "title: admin", "mobile: 33612345678");
		server.add("dn: uid=eve,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: eve", "cn: Eve", "sn: E",
				"userPassword: evepw", "mobile: 33600000000");
		server.add("dn: cn=staff,ou=groups,dc=example,dc=com", "objectClass: groupOfNames", "cn: staff",
				"member: uid=bob,ou=people,dc=example,dc=com");
		server.startListening();
		url = "ldap://127.0.0.1:" + server.getListenPort();
	}

	@AfterClass
	public static void stop() {
		server.shutDown(true);
	}

	/**
	 * The filters carry placeholders, $(USER_LOGIN), $(USER_CLID) or $(USER_ID), which the tests
	 * fill in per call.
	 */
	static Map options(String filter, String groups) {
		Map m = new HashMap();
		m.put("Ldap_URL", url);
		m.put("Ldap_Root_DN", "cn=admin,dc=example,dc=com");
		m.put("Ldap_Root_Password", "adminpw");
		m.put("Ldap_User_Search_Base", "ou=people,dc=example,dc=com");
		m.put("Ldap_Groups_Search_Base", "ou=groups,dc=example,dc=com");
		m.put("Ldap_User_Filter", filter);
		m.put("Ldap_User_Groups_Filter", groups);
		m.put("Ldap_User_Id_Attribute", "uid");
		m.put("Ldap_User_CLID_Attribute", "mobile");
		m.put("Ldap_User_Password_Attribute", "userPassword");
		m.put("Ldap_User_Roles_Attribute", "title");
		m.put("Ldap_Group_Name_Attribute", "cn");
		return m;
	}

	@Test
	public void loginPasswordAuthenticatorsCheckUsersAndTheirRoles() throws Exception {
		// Both implementations must give the same answers for the same options.
		for (LoginPasswordAuthenticator a : new LoginPasswordAuthenticator[] {new LdapLoginPasswordAuthenticator(),
				new LdapPoolLoginPasswordAuthenticator()}) {
			a.init(options("(uid=$(USER_LOGIN))", "(member=uid=$(USER_LOGIN),ou=people,dc=example,dc=com)"));
			assertTrue(a.authenticate("bob", "secret"));
			assertFalse(a.authenticate("bob", "wrong"));
			assertFalse(a.authenticate("nobody", "secret"));
			// A login containing "*" does not authenticate bob.
			assertFalse(a.authenticate("bob*", "secret"));
			assertEquals("bob", a.getUserId("bob"));
			assertEquals(new HashSet(Arrays.asList("admin", "staff")), a.getRoleNames("bob"));
			assertEquals(new HashSet(), a.getRoleNames("eve"));
			// An empty password is refused even for an existing user.
			assertFalse(a.authenticate("bob", ""));
			// a closed connection is opened again
			((ReleaseRessources) a).close();
			assertEquals("bob", a.getUserId("bob"));
		}
	}

	@Test
	public void clidAuthenticatorsFindTheUserOfACLID() throws Exception {
		for (CLIDAuthenticator a : new CLIDAuthenticator[] {new LdapCLIDAuthenticator(), new LdapPoolCLIDAuthenticator()}) {
			// The groups filter uses $(USER_ID), the id found for the number, so bob's groups are
			// found from his mobile number.
			a.init(options("(mobile=$(USER_CLID))", "(member=uid=$(USER_ID),ou=people,dc=example,dc=com)"));
			assertTrue(a.authenticate("33612345678"));
			assertFalse(a.authenticate("33699999999"));
			assertEquals("bob", a.getUserId("33612345678"));
			// An unknown number gives a null user id rather than an exception.
			assertNull(a.getUserId("33699999999"));
			assertEquals(new HashSet(Arrays.asList("admin", "staff")), a.getRoleNames("33612345678"));
			((ReleaseRessources) a).close();
			assertEquals("bob", a.getUserId("33612345678"));
		}
	}

	@Test
	public void thePoolReusesAReleasedContext() throws Exception {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		// Two contexts taken without a release are distinct objects; once the first is closed, the
		// next getContext call returns that same object.
		ManagedDirContext first = PoolDirContextManager.getContext(env);
		ManagedDirContext busy = PoolDirContextManager.getContext(env);
		assertTrue(first != busy);
		first.close();
		assertSame(first, PoolDirContextManager.getContext(env));
	}
}
