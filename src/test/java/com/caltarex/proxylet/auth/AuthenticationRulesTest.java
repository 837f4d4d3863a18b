/*
 * Tests the authentication layer through AuthTestSetup. A one-time class setup points the database
 * directory at a temporary folder and stores two configurations, "security" and "second". Each
 * test then logs synthetic requests in against a named entry and checks the returned status, the
 * Subject kept in the session's AuthContext, the user cache, or the parser's error messages.
 * subject() is the shared route from a request to its Subject, so it works only after a login has
 * placed an AuthContext in that request's session. All tests share the stored configurations and
 * the cache directory for the life of the class.
 */
package com.caltarex.proxylet.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.proxylet.ac.xml.AccessControlParserTest;
import com.caltarex.proxylet.acauth.xml.XMLConfigException;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;
import com.caltarex.proxylet.auth.utils.AuthContext;
import com.caltarex.proxylet.auth.utils.AuthDataValidator;
import com.caltarex.proxylet.auth.utils.AuthenticationStatus;
import com.caltarex.proxylet.auth.utils.CachePrincipal;
import com.caltarex.proxylet.auth.utils.LoginModulePrincipals;
import com.caltarex.proxylet.auth.utils.SecurityTools;
import com.caltarex.proxylet.auth.utils.UserMonitor;
import com.caltarex.proxylet.auth.xml.AuthParser;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.event.HttpSessionEvent;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AuthenticationRulesTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void store() throws Exception {
		// The property is set before either store call so the stores and the cache are written
		// inside the temporary folder; because the folder is a class rule, it lives until every
		// test in the class has run.
		System.setProperty("dbase.dir", tmp.getRoot().getPath());
		AuthTestSetup.store("security");
		AuthTestSetup.store("second");
	}

	static Subject subject(HttpRequest r) {
		// No null check: on a request whose session holds no AuthContext, this line throws
		// NullPointerException, so call it only after a login.
		return ((AuthContext) r.getSession().getAttribute(AuthConstants.AUTH_CONTEXT)).getSubject();
	}

	@Test
	public void controlFlagsAndOrderDecide() throws Exception {
		// Same login and password, different caller number: under the "requisite" entry the number
		// check is binding, so 33612345678 passes and 33600000000 fails.
		assertTrue(AuthTestSetup.login(AuthTestSetup.basic("bob", "secret", "33612345678"), "requisite", "security").isOK());
		assertFalse(AuthTestSetup.login(AuthTestSetup.basic("bob", "secret", "33600000000"), "requisite", "security").isOK());
		HttpRequest r = AuthTestSetup.basic("bob", "nope", "33698765432");
		// Under "sufficient" a wrong password still passes because the number check succeeds, and
		// the LoginModulePrincipals read on the next lines name only CLID as the module that
		// authenticated.
		assertTrue(AuthTestSetup.login(r, "sufficient", "security").isOK());
		LoginModulePrincipals modules = (LoginModulePrincipals) subject(r).getPrincipals(AuthConstants.LOGIN_MODULE_PRINCIPALS).iterator().next();
		assertEquals("[LoginModule : CLID]", modules.getLoginModules().toString());
		// The reverse case also passes under "sufficient": a good password with a number that
		// failed the requisite entry above.
		assertTrue(AuthTestSetup.login(AuthTestSetup.basic("bob", "secret", "33600000000"), "sufficient", "security").isOK());
		// orders are numbers: 2 runs before 10
		assertTrue(AuthTestSetup.login(AuthTestSetup.basic("bob", "nope", "33698765432"), "ordered", "security").isOK());
		// an unknown entry falls back to "other", a form login
		AuthenticationStatus s = AuthTestSetup.login(AuthTestSetup.basic("bob", "secret", null), "unknown", "security");
		// With no caller number, a Basic request sent to the unknown entry, which falls back to a
		// form login, does not log in.
		assertFalse(s.isOK());
		// The fallback leaves no configuration entry registered under that name.
		assertEquals(null, Configuration.getConfiguration().getAppConfigurationEntry("258##security"));
		// the second context of the same agent loads its own configuration
		assertTrue(AuthTestSetup.login(AuthTestSetup.basic("bob", "secret", null), "basic", "second").isOK());
	}

	@Test
	public void authenticatedUsersAreKeptInTheUserCache() throws Exception {
		// Logging alice in under the "cached" entry fills the user cache that the next two lines
		// read back from region 60 of a fresh FastCache.
		assertTrue(AuthTestSetup.login(AuthTestSetup.basic("alice", "wonder", null), "cached", "security").isOK());
		FastCache store = new FastCache();
		assertEquals("alice01", new String(store.get(60, "LOGINalice".getBytes())));
		// The user id found through the LOGIN key is the suffix of the USERID key, and that entry
		// holds alice's principal in a type and value form.
		assertEquals("type=a::value=user##", new String(store.get(60, "USERIDalice01".getBytes())));
		HttpRequest r = AuthTestSetup.basic("alice", "wonder", null);
		assertTrue(AuthTestSetup.login(r, "cached", "security").isOK());
		// The second login of the same user adds a CachePrincipal to the Subject, showing the
		// cached entry was used.
		assertFalse(subject(r).getPrincipals(CachePrincipal.class).isEmpty());

		// lowering the cache's life empties it; a bad value is refused
		AuthDataValidator validator = new AuthDataValidator();
		// isValueValid returns null for an accepted value and an error message otherwise; "x" is
		// refused because it is not an integer.
		assertEquals("Property does not have an integer value", validator.isValueValid("", "auth.cache.maxPersLife", false, "100", "100", "x"));
		assertEquals(null, validator.isValueValid("", "auth.cache.maxPersLife", false, "100", "100", "200"));
		// Raising the maximum life from 100 to 200 keeps alice's entry in the cache.
		assertEquals("alice01", new String(store.get(60, "LOGINalice".getBytes())));
		assertEquals(null, validator.isValueValid("", "auth.cache.maxPersLife", false, "200", "200", "50"));
		// Lowering it from 200 to 50 empties region 60, so listSetup counts 0 entries.
		assertEquals(0, store.listSetup(60, null, false));
	}

	@Test
	public void principalsIdsAndModulesDecideUserCriteria() throws Exception {
		HttpRequest r = AuthTestSetup.basic("bob", "secret", null);
		assertTrue(AuthTestSetup.login(r, "basic", "security").isOK());
		// Each row gives the user option, the criteria inside the user element and the expected
		// match. Bob holds admin and user, has id bob01 and logged in through LoginPassword: admin
		// with user is true under all-principals-required, admin with guest is false because guest
		// is missing, and under one-principal-sufficient one matching criterion is enough, with
		// "*" matching any principal.
		String[][] cases = {
				{"all-principals-required", "<has-principal>admin</has-principal><has-principal>user</has-principal>", "true"},
				{"all-principals-required", "<has-principal>admin</has-principal><has-principal>guest</has-principal>", "false"},
				{"one-principal-sufficient", "<has-principal>guest</has-principal><has-principal>admin</has-principal>", "true"},
				{"one-principal-sufficient", "<has-principal>guest</has-principal><has-user-id>alice01</has-user-id>", "false"},
				{"all-principals-required", "<has-not-principal>guest</has-not-principal>", "true"},
				{"all-principals-required", "<has-not-principal>admin</has-not-principal>", "false"},
				{"one-principal-sufficient", "<has-principal>guest</has-principal><has-not-principal>guest</has-not-principal>", "true"},
				{"all-principals-required", "<has-user-id>bob01</has-user-id><has-login-module>LoginPassword</has-login-module>", "true"},
				{"all-principals-required", "<has-not-user-id>bob01</has-not-user-id>", "false"},
				{"all-principals-required", "<has-not-login-module>LoginPassword</has-not-login-module>", "false"},
				{"one-principal-sufficient", "<has-login-module>CLID</has-login-module>", "false"},
				{"one-principal-sufficient", "<has-principal>guest</has-principal><has-principal>*</has-principal>", "true"}};
		// The assertion message joins option and fragment so a failing row can be told apart from
		// the others.
		for (String[] c : cases)
			assertEquals(c[0] + c[1], Boolean.valueOf(c[2]),
					AccessControlParserTest.matches("<user option=\"" + c[0] + "\">" + c[1] + "</user>", r));

		// the session ends: the user is logged out
		new UserMonitor().sessionDestroyed(new HttpSessionEvent(r.getSession()));
		// The same Subject object is still reached through the session, but sessionDestroyed has
		// removed all of its principals.
		assertTrue(subject(r).getPrincipals().isEmpty());
	}

	@Test
	public void credentialsAreReadFromEachHeaderForm() throws Exception {
		HttpRequest r = AuthTestSetup.basic("bob", "secret", null);
		// The header is replaced with a token under the Bearer scheme, which does not log the user
		// in through the basic entry.
		r.getHeaders().setHeader("Authorization", "Bearer Ym9iOnNlY3JldA==");
		assertFalse(AuthTestSetup.login(r, "basic", "security").isOK());
		// A different Basic value from the one basic() builds is refused as well.
		r.getHeaders().setHeader("Authorization", "Basic Ym9ic2VjcmV0");
		assertFalse(AuthTestSetup.login(r, "basic", "security").isOK());
		// getUsername takes the quoted username out of a Digest header and returns null for a
		// Basic header.
		assertEquals("bob", SecurityTools.getUsername("Digest username=\"bob\", realm=\"Security\""));
		assertEquals(null, SecurityTools.getUsername("Basic Ym9iOnNlY3JldA=="));
		r = AuthTestSetup.basic("bob", "secret", null);
		r.getHeaders().setHeader("Authorization", "Digest username=\"bob\", realm=\"Security\", nonce=\"1\", uri=\"/\"");
		// The Digest login fails with this header, yet the request is still marked with
		// digest_auth as its method.
		assertFalse(AuthTestSetup.login(r, "digest", "security").isOK());
		assertEquals("digest_auth", r.getAttribute("nx.auth.Method"));

		r = AuthTestSetup.basic("bob", "secret", null);
		// The credentials travel as two form-data parts separated by the XyZ boundary, one named
		// j_username and one named j_password.
		r.getHeaders().setHeader("Content-Type", "multipart/form-data; boundary=XyZ");
		r.getBody().setContent("--XyZ\r\nContent-Disposition: form-data; name=\"j_username\"\r\n\r\nbob\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"j_password\"\r\n\r\nsecret\r\n--XyZ--\r\n");
		assertTrue(AuthTestSetup.login(r, "other", "security").isOK());
		r = AuthTestSetup.basic("bob", "secret", null);
		r.getHeaders().setHeader("Content-Type", "application/x-www-form-urlencoded");
		// In the url-encoded body the password comes before the username, so field order does not
		// matter.
		r.getBody().setContent("j_password=secret&j_username=bob");
		assertTrue(AuthTestSetup.login(r, "other", "security").isOK());
	}

	@Test
	public void badAuthenticationDocumentsAreRefused() throws Exception {
		// authXml supplies a valid document; each row changes one piece of it and gives a text the
		// XMLConfigException message must contain, the first row being an empty document.
		String good = AuthTestSetup.authXml();
		String[][] bad = {
				{"", "Invalid configuration"},
				{good.replace("<login-module-name>CLID</login-module-name>", "<login-module-name>Nope</login-module-name>"), "Unknown login module name : Nope"},
				{good.replace("<parameter-name>auth_method</parameter-name>", "<parameter-name>method</parameter-name>"),
						"Found unknown parameter in login-module-config : method"},
				{good.replace("<param-default-value>false</param-default-value>", "<param-default-value>maybe</param-default-value>"),
						"Invalid value specified for boolean parameter definition"},
				{good.replace("<param-default-value>form_auth</param-default-value>", "<param-default-value>magic</param-default-value>"),
						"Select option with name: auth_method"},
				{good.replace("<invokation-order>1</invokation-order>", ""), "XML Exception"}};
		for (String[] b : bad) {
			try {
				new AuthParser().parse(b[0].getBytes());
				// fail throws AssertionError, which the catch below does not take, so a document
				// that parses reports the text that was expected.
				fail(b[1]);
			} catch (XMLConfigException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(b[1]));
			}
		}
	}
}
