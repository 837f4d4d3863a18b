/*
 * Builds the authentication XML the tests use by inserting extra configurations into the shipped
 * template, then writes it, with the access-control XML, under the keys a context reads. Tests
 * call store once per context, then basic to make a request and login to authenticate it; on
 * success login keeps the AuthContext in the session for later checks. module picks the
 * authenticator class and group from the module name, and any name other than CLID gets the
 * LoginPassword ones.
 */
package com.caltarex.proxylet.auth;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.proxylet.auth.utils.AuthContext;
import com.caltarex.proxylet.auth.utils.AuthenticationStatus;
import com.caltarex.proxylet.auth.utils.AuthenticatorImpl;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** The shipped authentication template, with the entries the tests add, stored for a context. */
public class AuthTestSetup {

	static String config(String name, String... modules) {
		// Each config ends with a newline, so the inserted entries stay on separate lines.
		StringBuilder sb = new StringBuilder("<authentication-config><config-name>" + name + "</config-name>");
		for (String m : modules)
			sb.append(m);
		return sb.append("</authentication-config>\n").toString();
	}

	/** A login-module-config: module, order, flag, then parameter names and values. */
	static String module(String name, int order, String flag, String... params) {
		StringBuilder sb = new StringBuilder("<login-module-config><login-module-name>" + name + "</login-module-name><invokation-order>"
				+ order + "</invokation-order><control-flag>" + flag + "</control-flag>");
		// The default parameters come first, then the caller's pairs; an odd params count runs
		// past the array.
		String[] p = name.equals("CLID")
				? new String[] {"authenticator_classname", "com.caltarex.proxylet.auth.test.utils.CLIDAuthenticatorImpl", "loginModuleGroup", "CLID"}
				: new String[] {"authenticator_classname", "com.caltarex.proxylet.auth.test.utils.LoginPasswordAuthenticatorImpl",
						"loginModuleGroup", "LoginPassword"};
		for (String[] q : new String[][] {p, params})
			for (int i = 0; i < q.length; i += 2)
				sb.append("<parameter><parameter-name>" + q[i] + "</parameter-name><parameter-value>" + q[i + 1]
						+ "</parameter-value></parameter>");
		return sb.append("</login-module-config>").toString();
	}

	public static String authXml() throws Exception {
		String t = new String(Files.readAllBytes(new File("resource/acauth/authxml/authentication.xml").toPath()));
		// Inserted just before the default-auth-config element; the search string includes the
		// four-space indent, so if the template's indent changes nothing is inserted and the extra
		// configs are missing.
		return t.replace("    <default-auth-config>",
				config("digest", module("LoginPassword", 1, "required", "auth_method", "digest_auth"))
						+ config("proxy", module("LoginPassword", 1, "required", "auth_method", "proxy_auth"))
						+ config("cached", module("LoginPassword", 1, "required", "auth_method", "basic_auth", "useCache", "true"))
						+ config("requisite", module("LoginPassword", 2, "required", "auth_method", "basic_auth"), module("CLID", 1, "requisite"))
						+ config("sufficient", module("LoginPassword", 2, "required", "auth_method", "basic_auth"), module("CLID", 1, "sufficient"))
						+ config("ordered", module("LoginPassword", 10, "required", "auth_method", "basic_auth"), module("CLID", 2, "sufficient"))
						+ "    <default-auth-config>");
	}

	/** Stores the test XMLs for a context of agent 258 in the store of dbase.dir. */
	public static void store(String context) throws Exception {
		FastCache store = new FastCache();
		// Same store and key shape the admin pages use: "0##context##258" for authentication and
		// "1##context##258" for access control.
		store.update(61, ("0##" + context + "##258").getBytes(), authXml().getBytes(), 0, true);
		store.update(61, ("1##" + context + "##258").getBytes(),
				Files.readAllBytes(new File("src/test/resources/auth/access.xml").toPath()), 0, true);
	}

	public static HttpRequest basic(String login, String password, String clid) throws Exception {
		HttpRequest r = new HttpRequest("GET", "http://localhost/", new HttpSession(clid), "127.0.0.1");
		// Base64 of "login:password", the Basic scheme's credentials; the clid goes into the
		// session.
		r.getHeaders().addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes()));
		return r;
	}

	/** Authenticates with an entry of a context; on success the session holds the AuthContext. */
	public static AuthenticationStatus login(HttpRequest r, String entry, String context) {
		AuthenticationStatus s = new AuthenticatorImpl().authenticate(r, entry, context, "258");
		// Only a successful status puts the AuthContext in the session; a failed one leaves the
		// session as it was.
		if (s.isOK())
			r.getSession().setAttribute("nx.auth.utils.AuthContext", new AuthContext(s.getLoginContext()));
		return s;
	}
}
