/*
 * Exercises AuthConfigManager against an authentication template saved for context ctx and agent
 * 258 in a temporary store, then parses the stored bytes back with AuthParser to check what the
 * manager wrote. The calls build on each other: a config is added, given a login module and has
 * its options edited, and the configs are searched; finally the config is emptied and removed. A
 * second test runs several command-line mains with standard output captured in UTF-8 and compares
 * the whole output.
 */
package com.caltarex.proxylet.admauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.admac.jspbeans.SetACConfigJspbean;
import com.caltarex.proxylet.admauth.exceptions.AdmAuthException;
import com.caltarex.proxylet.admauth.jspbeans.SetAuthConfigJspbean;
import com.caltarex.proxylet.admauth.managers.AuthConfigManager;
import com.caltarex.proxylet.admauth.utils.AuthConfig;
import com.caltarex.proxylet.admauth.xml.AuthAdministrator;
import com.caltarex.proxylet.auth.utils.LoginModuleInformation;
import com.caltarex.proxylet.auth.utils.LoginModuleOption;
import com.caltarex.proxylet.auth.xml.AuthParser;

import cn.com.norverio.wapgw.ErrorCodeConvertor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AuthConfigManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static List<String> names(List configs) {
		List<String> n = new ArrayList<String>();
		for (Object o : configs)
			n.add(((AuthConfig) o).getName());
		return n;
	}

	@Test
	public void managerCallsEditTheStoredDocument() throws Exception {
		// Set before any store access, so the manager and XMLUtils use this test's temporary
		// directory.
		System.setProperty("dbase.dir", tmp.getRoot().getPath());
		XMLUtils.saveAuthConfigFromFileName("authentication.xml", "ctx", "258");
		AuthConfigManager m = AuthConfigManager.getInstance();
		m.addAuthConfig("ctx", "partners", "258");
		try {
			// basic is already in the template, so adding it must be refused.
			m.addAuthConfig("ctx", "basic", "258");
			fail();
		} catch (AdmAuthException e) {
			assertEquals("Invalid name: basic already exits", e.getMessage());
		}
		LoginModuleInformation lm = new LoginModuleInformation();
		lm.setLoginModuleName("LoginPassword");
		lm.setInvokationOrder(Integer.valueOf(1));
		lm.setControlFlag("required");
		// Starts from the option list the manager builds for this module, before single options
		// are changed.
		lm.setOptions(m.getInitLoginModuleOptions("ctx", lm, "258"));
		m.addLoginModuleConfig("ctx", "partners", lm, "258");
		m.updateOption("ctx", "partners", "LoginPassword", new LoginModuleOption("auth_method", "basic_auth"), "258");
		// markup characters in a value are stored as text
		m.updateOption("ctx", "partners", "LoginPassword", new LoginModuleOption("Ldap_Root_Password", "a<&b"), "258");
		m.removeOption("ctx", "partners", "LoginPassword", "Ldap_URL", "258");
		// an unknown config changes nothing
		m.removeOption("ctx", "nosuch", "LoginPassword", "auth_method", "258");
		List options = m.getOptionsForLoginModuleConfig("ctx", "LoginPassword", "258", "partners");
		assertEquals(16, options.size());
		assertTrue(options.toString(), options.toString().contains("auth_method") && !options.toString().contains("Ldap_URL"));
		// Once LoginPassword is in partners, CLID is the only definition listed for it.
		assertEquals("[CLID]", loginModuleNames(m.getLoginModuleDefListForConfig("ctx", "partners", "258")));

		// Reading the stored bytes back checks the edits through the parser rather than through
		// the manager's own view; the map is keyed by config name.
		Map parsed = new AuthParser().parse(XMLUtils.getAuthConfigAsByte("ctx", "258"));
		assertEquals("basic_auth", ((LoginModuleInformation) ((List) parsed.get("partners")).get(0)).getOptionMap().get("auth_method"));
		// The value comes back unchanged, so the markup characters were escaped on save and
		// unescaped on parse.
		assertEquals("a<&b", ((LoginModuleInformation) ((List) parsed.get("partners")).get(0)).getOptionMap().get("Ldap_Root_Password"));

		// Name searches ignore case and accept a leading or trailing *; the added config is listed
		// before the template's basic, clid and other.
		assertEquals("[partners, other]", names(m.getAuthConfigList("ctx", "*r*", "258")).toString());
		assertEquals("[]", names(m.getAuthConfigList("ctx", "*a*s*", "258")).toString());
		// getAuthConfig looks up one name, here matched regardless of case.
		assertEquals("[basic]", names(m.getAuthConfig("ctx", "BASIC", "258")).toString());
		assertEquals("[clid]", names(m.getAuthConfigList("ctx", "cl*", "258")).toString());
		assertEquals("[other]", names(m.getAuthConfigList("ctx", "*HER", "258")).toString());
		assertEquals("[partners, basic, clid, other]", names(m.getAuthConfigList("ctx", "*", "258")).toString());

		m.removeLoginModule("ctx", "partners", "LoginPassword", "258");
		// Removing the only module leaves the config empty; removing the config then takes it out
		// of the list.
		assertEquals(0, m.getLoginModuleListForConfig("ctx", "partners", "258").size());
		m.removeAuthConfig("ctx", "partners", "258");
		assertEquals("[basic, clid, other]", names(m.getAuthConfigList("ctx", "258")).toString());
	}

	static String loginModuleNames(List defs) {
		List<String> n = new ArrayList<String>();
		for (Object o : defs)
			n.add(((com.caltarex.proxylet.auth.utils.LoginModuleDefinition) o).getLoginModuleName());
		return n.toString();
	}

	@Test
	public void commandLineToolsPrintWhatTheyFind() throws Exception {
		System.setProperty("dbase.dir", tmp.getRoot().getPath());
		// Null context and a named agent, the entry the tools below read.
		XMLUtils.saveAuthConfigFromFileName("authentication.xml", null, "Http agent");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// UTF-8, so the non-ASCII message line compares byte for byte with the expected string.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			SetACConfigJspbean.main(new String[0]);
			SetAuthConfigJspbean.main(new String[0]);
			ErrorCodeConvertor.main(new String[0]);
			AuthAdministrator.main(new String[] {"Radius", "com.example.RadiusModule"});
		} finally {
			System.setOut(old);
		}
		// One line per call, in call order; the last line names the file that
		// AuthAdministrator.main writes.
		assertEquals("Found config: accessControl.xml\nFound config: authentication.xml\n\u8bf7\u6c42\u7684\u670d\u52a1\u6682\u65f6\u4e0d\u53ef\u7528\n"
				+ "Saving result to /tmp/test.ttt\n", out.toString("UTF-8"));
		// Reads that file back to check that the module name and class given on the command line
		// were written.
		String saved = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/test.ttt")));
		assertTrue(saved, saved.contains("<name>Radius</name>") && saved.contains("<classname>com.example.RadiusModule</classname>"));
		assertEquals("", ErrorCodeConvertor.getInstance().getErrorMeaning("1"));
	}
}
