/*
 * Checks that AuthAdministrator.updateAuthConfig replaces an entry in a DOM document: the old
 * name's entry goes, and exactly one entry for the new name is found. It also checks one case of
 * XMLStringConverter.formatString.
 */
package com.caltarex.proxylet.admauth.xml;

import static org.junit.Assert.assertEquals;

import com.caltarex.proxylet.admacauth.XMLStringConverter;
import com.caltarex.proxylet.admauth.utils.AuthConfig;
import com.caltarex.proxylet.auth.utils.LoginModuleInformation;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class AuthAdministratorTest {

	/**
	 * Builds a module with name, order and flag only, without options.
	 */
	static LoginModuleInformation module(String name, int order, String flag) {
		LoginModuleInformation lm = new LoginModuleInformation();
		lm.setLoginModuleName(name);
		lm.setInvokationOrder(Integer.valueOf(order));
		lm.setControlFlag(flag);
		return lm;
	}

	static AuthConfig config(String name) {
		// Both configs passed below carry the same two modules as the XML entry: LoginPassword 1
		// REQUIRED and CLID 2 OPTIONAL.
		AuthConfig c = new AuthConfig(name);
		c.addLoginModuleConfig(module("LoginPassword", 1, "REQUIRED"));
		c.addLoginModuleConfig(module("CLID", 2, "OPTIONAL"));
		return c;
	}

	@Test
	public void updateReplacesTheEntryHoldingAllTheModules() throws Exception {
		// The entry's name is held in nx_auth_config_entry rather than config-name.
		String entry = "<authentication-config><nx_auth_config_entry>e1</nx_auth_config_entry>"
				+ "<login-module-config><login-module-name>LoginPassword</login-module-name><invokation-order>1</invokation-order>"
				+ "<control-flag>REQUIRED</control-flag></login-module-config>"
				+ "<login-module-config><login-module-name>CLID</login-module-name><invokation-order>2</invokation-order>"
				+ "<control-flag>OPTIONAL</control-flag></login-module-config></authentication-config>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new ByteArrayInputStream(("<authentication-global-config>" + entry + "</authentication-global-config>").getBytes()));
		// New config first, old one second: afterwards e2 is found once and e1 not at all.
		AuthAdministrator.updateAuthConfig(doc, config("e2"), config("e1"));
		assertEquals(1, AuthAdministrator.getAuthConfigNodes(doc, config("e2")).size());
		assertEquals(0, AuthAdministrator.getAuthConfigNodes(doc, config("e1")).size());

		// text that starts with a line break and spaces is formatted too
		assertEquals("\n<a>x</a>", XMLStringConverter.formatString("\n  <a>x</a>"));
	}
}
