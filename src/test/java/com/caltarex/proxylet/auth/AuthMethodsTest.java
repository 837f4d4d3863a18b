/*
 * Runs the proxylet engine with the security context and checks its answers to request lines for
 * basic, digest, proxy digest and CLID logins. The store is filled once per class from
 * AuthTestSetup. Each part starts a new engine and stops it, so no login carries over from one
 * part to the next. process takes a line "METHOD URL" followed by " | Header: value" parts, and
 * returns either "respond" with a status and header or "forward" with the request.
 */
package com.caltarex.proxylet.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltarex.proxylet.auth.utils.MD5Helper;
import com.caltarex.proxylet.engine.ProxyletEngine;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AuthMethodsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void store() throws Exception {
		System.setProperty("dbase.dir", tmp.getRoot().getPath());
		AuthTestSetup.store("security");
	}

	static String md5(String s) {
		// MD5 of the string's bytes, in the encoded form MD5Helper gives it for the digest
		// response.
		return MD5Helper.encode(MD5Helper.digest(s.getBytes()));
	}

	static String digest(String challenge, String header, String path, String user, String password) {
		Matcher m = Pattern.compile("nonce=\"([0-9a-f]+)\"").matcher(challenge);
		assertTrue(challenge, m.find());
		// Digest response for qop=auth: MD5(HA1:nonce:nc:cnonce:qop:HA2), with HA1 =
		// MD5(user:Security:password) and HA2 = MD5(GET:path); nc and cnonce are fixed at 00000001
		// and c1, and the nonce is taken from the challenge.
		String response = md5(md5(user + ":Security:" + password) + ":" + m.group(1) + ":00000001:c1:auth:" + md5("GET:" + path));
		// Starts with " | " so that it can be appended to a request line.
		return " | " + header + ": Digest username=\"" + user + "\", realm=\"Security\", nonce=\"" + m.group(1) + "\", uri=\"" + path
				+ "\", qop=auth, nc=00000001, cnonce=\"c1\", response=\"" + response + "\"";
	}

	@Test
	public void basicDigestProxyAndClidLogins() throws Exception {
		ProxyletEngine e = new ProxyletEngine("engine/security.context");
		String url = "GET http://localhost/basic/x";
		assertEquals("respond 401 | WWW-Authenticate: Basic realm=\"Security\"", e.process(url));
		assertEquals("respond 401 | WWW-Authenticate: Basic realm=\"Security\"",
				e.process(url + " | Authorization: Basic " + Base64.getEncoder().encodeToString("bob:nope".getBytes())));
		assertEquals("forward " + url,
				e.process(url + " | Authorization: Basic " + Base64.getEncoder().encodeToString("bob:secret".getBytes())));
		// No header now: the engine remembers the successful login for later requests.
		assertEquals("forward " + url, e.process(url));
		e.stop();

		e = new ProxyletEngine("engine/security.context");
		// The challenge carries the nonce that the answers below must reuse.
		String challenge = e.process("GET http://localhost/digest/x");
		assertTrue(challenge, challenge.startsWith("respond 401 | WWW-Authenticate: Digest realm=\"Security\", qop=\"auth\", nonce="));
		assertTrue(e.process("GET http://localhost/digest/x" + digest(challenge, "Authorization", "/digest/x", "bob", "nope")).startsWith("respond 401"));
		// a user the authenticator does not know has no password, not the password "null"
		assertTrue(e.process("GET http://localhost/digest/x" + digest(challenge, "Authorization", "/digest/x", "mallory", null)).startsWith("respond 401"));
		assertEquals("forward GET http://localhost/digest/x",
				e.process("GET http://localhost/digest/x" + digest(challenge, "Authorization", "/digest/x", "bob", "secret")));
		e.stop();

		e = new ProxyletEngine("engine/security.context");
		challenge = e.process("GET http://localhost/proxy/x");
		// The proxy path answers 407 with Proxy-Authenticate, and the answer goes in
		// Proxy-Authorization.
		assertTrue(challenge, challenge.startsWith("respond 407 | Proxy-Authenticate: Digest realm=\"Security\""));
		assertTrue(e.process("GET http://localhost/proxy/x" + digest(challenge, "Proxy-Authorization", "/proxy/x", "mallory", null)).startsWith("respond 407"));
		assertEquals("forward GET http://localhost/proxy/x",
				e.process("GET http://localhost/proxy/x" + digest(challenge, "Proxy-Authorization", "/proxy/x", "alice", "wonder")));
		e.stop();

		e = new ProxyletEngine("engine/security.context");
		// The first number is sent to the login page instead of the requested URL; the second
		// passes.
		assertEquals("forward GET http://localhost/login.html", e.process("GET http://localhost/clid/x | X-MSISDN: 33600000000"));
		assertEquals("forward GET http://localhost/clid/x", e.process("GET http://localhost/clid/x | X-MSISDN: 33698765432"));
		e.stop();
	}
}
