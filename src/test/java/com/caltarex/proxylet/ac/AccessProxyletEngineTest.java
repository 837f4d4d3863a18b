/*
 * Runs ProxyletEngine as a separate program with an access-control XML, the shipped authentication
 * XML and a store folder passed as dbase.dir. Once "engine ready: security" is printed, it sends
 * one request line at a time and reads the line starting with forward, respond or error. A second
 * engine run with other rules, digest authentication and the same store must exit 0. The first
 * engine must then challenge with Digest on a path it used to deny.
 */
package com.caltarex.proxylet.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltarex.test.Program;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccessProxyletEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a firstMatch document with four default URLs (auth, deny, error, first page) and puts
	 * the constraints after them; AccessProxyletTest swaps the mode text.
	 */
	static String doc(String constraints) {
		return "<?xml version=\"1.0\"?>\n"
				+ "<!DOCTYPE access-control PUBLIC \"-//CALTAREX//DTD ACCESS_CONTROL 1.1//EN\" \"accessControl.dtd\">\n"
				+ "<access-control mode=\"firstMatch\"><access-control-name>try</access-control-name>"
				+ "<default-auth-url>http://localhost/login.html</default-auth-url>"
				+ "<default-deny-url>http://localhost/denied.html</default-deny-url>"
				+ "<default-error-url>http://localhost/error.html</default-error-url>"
				+ "<default-firstpage-url>http://localhost/welcome.html</default-firstpage-url>" + constraints
				+ "</access-control>";
	}

	/**
	 * The same name serves as constraint name and criterion name, extra elements go between the
	 * name and the criterion, and the criterion markup is inserted as given.
	 */
	static String constraint(String action, String extra, String name, String criterion) {
		return "<access-constraint action=\"" + action + "\"" + "><access-constraint-name>" + name
				+ "</access-constraint-name>" + extra + "<criterion><criterion-name>" + name
				+ "</criterion-name><criterion-value>" + criterion + "</criterion-value></criterion></access-constraint>";
	}

	@Test
	public void decidesEachRequestAndFollowsTheStoredRules() throws Exception {
		// A member must match the path put in for %s and hold the admin principal.
		String members = "<and><path>%s</path><user option=\"one-principal-sufficient\"><has-principal>admin</has-principal></user></and>";
		// In firstMatch mode the order matters: home, the GET-only secret deny, the old-to-new
		// replace, open, then members needing basic authentication.
		String rules = doc("<access-constraint action=\"allow\" forcefirstpage=\"true\"><access-constraint-name>home</access-constraint-name>"
				+ "<firstpage-url>http://localhost/first.html</firstpage-url><criterion><criterion-name>home</criterion-name>"
				+ "<criterion-value><path>/home*</path></criterion-value></criterion></access-constraint>"
				+ constraint("deny", "<deny-url>https://localhost/denied.html</deny-url>", "secret",
						"<and><path>/secret/*</path><method>GET</method></and>")
				+ constraint("replace", "<replace-url-pattern>http://localhost/new/</replace-url-pattern>"
						+ "<original-url-pattern>http://localhost/old/</original-url-pattern>", "old", "<path>/old/*</path>")
				+ constraint("allow", "", "open", "<or><path>/open/*</path><criterion-ref-name>old</criterion-ref-name></or>")
				+ constraint("allow", "<auth-config-entry>basic</auth-config-entry>", "members", String.format(members, "/members/*")));
		File xml = tmp.newFile("ac.xml");
		Files.write(xml.toPath(), rules.getBytes());
		File store = tmp.newFolder("dbase");
		File auth = new File("resource/acauth/authxml/authentication.xml").getAbsoluteFile();
		Program engine = new Program(tmp.getRoot(), "-Ddbase.dir=" + store, "com.caltarex.proxylet.engine.ProxyletEngine",
				"-ac", xml.getPath(), "-auth", auth.getPath());
		engine.expect("engine ready: security");
		String[] answer = {"forward", "respond", "error"};

		// forcefirstpage sends the first request to the first-page URL; the repeat below is
		// forwarded as sent.
		assertEquals("forward GET http://localhost/first.html", engine.ask("GET http://localhost/home", answer));
		assertEquals("forward GET http://localhost/home", engine.ask("GET http://localhost/home", answer));
		// A GET under /secret/ matches both parts of the AND, so the engine answers a 302 to the
		// constraint's own deny-url with a 253-byte body.
		assertEquals("respond 302 | Location: https://localhost/denied.html | Content-Length: 253",
				engine.ask("GET http://localhost/secret/a", answer));
		// A POST fails the GET part of secret and matches nothing else, so it is sent on as a GET
		// to the default deny URL.
		assertEquals("forward GET http://localhost/denied.html", engine.ask("POST http://localhost/secret/a || x=1", answer));
		assertEquals("forward GET http://localhost/new/a.html", engine.ask("GET http://localhost/old/a.html", answer));
		assertEquals("forward GET http://localhost/open/a", engine.ask("GET http://localhost/open/a", answer));
		// A request no constraint matches goes to the default deny URL.
		assertEquals("forward GET http://localhost/denied.html", engine.ask("GET http://localhost/other", answer));
		// The default error URL is forwarded as sent although no constraint names it.
		assertEquals("forward GET http://localhost/error.html", engine.ask("GET http://localhost/error.html", answer));
		// The basic auth-config-entry answers an unauthenticated member request with a 401 Basic
		// challenge.
		assertEquals("respond 401 | WWW-Authenticate: Basic realm=\"Security\"", engine.ask("GET http://localhost/members/a", answer));

		// a second engine deploys other rules and another authentication XML: the running one follows both
		File xml2 = tmp.newFile("ac2.xml");
		// One constraint over every path that needs the admin principal and authentication.
		Files.write(xml2.toPath(), doc(constraint("allow", "<auth-config-entry>basic</auth-config-entry>", "all", String.format(members, "/*"))).getBytes());
		File auth2 = tmp.newFile("auth2.xml");
		// The shipped authentication XML with its basic_auth parameter value turned into
		// digest_auth.
		Files.write(auth2.toPath(), new String(Files.readAllBytes(auth.toPath())).replace("<parameter-value>basic_auth<", "<parameter-value>digest_auth<").getBytes());
		// Same store folder as the running engine, so its deployment is what the running engine
		// must pick up.
		assertEquals(0, new Program(tmp.getRoot(), "-Ddbase.dir=" + store, "com.caltarex.proxylet.engine.ProxyletEngine",
				"-ac", xml2.getPath(), "-auth", auth2.getPath()).exit());
		String a = null;
		// Polls up to 50 times, 100 ms apart, until /other, denied before, gets a Digest
		// challenge, which needs both the new rules and the new authentication.
		for (int i = 0; i < 50 && (a == null || !a.startsWith("respond 401 | WWW-Authenticate: Digest")); i++) {
			Thread.sleep(100);
			a = engine.ask("GET http://localhost/other", answer);
		}
		assertTrue(a, a.startsWith("respond 401 | WWW-Authenticate: Digest"));
		assertEquals(0, engine.exit());
	}
}
