/*
 * Runs AccessProxylet in-process against a FastCache store kept in a temporary folder. Rules are
 * written under table 61 with the key "1##context##258" before init, where application.id 258
 * selects them. doRequestHeaders returns one of the ProxyletEngine codes and rewrites the request
 * URL or sets a response. Later checks cover rules reloaded from the store, a bad update that
 * keeps the old rules, and a context file run through ProxyletEngine.
 */
package com.caltarex.proxylet.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.engine.ProxyletEngine;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpSession;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccessProxyletTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void store() throws Exception {
		// Set before any proxylet or FastCache is built, so every store write in the class lands
		// in this folder.
		System.setProperty("dbase.dir", tmp.newFolder("dbase").getPath());
	}

	/**
	 * mode replaces the firstMatch text of the document, and stop sets stop_processing.
	 */
	static AccessProxylet proxylet(String context, String mode, boolean stop, String constraints) throws Exception {
		new FastCache().update(61, ("1##" + context + "##258").getBytes(), AccessProxyletEngineTest.doc(constraints)
				.replace("firstMatch", mode).getBytes(), 0, true);
		Properties p = new Properties();
		p.setProperty("application.id", "258");
		p.setProperty("stop_processing", String.valueOf(stop));
		AccessProxylet ap = new AccessProxylet();
		ap.init(new ProxyletConfig(new ProxyletContext(context), p));
		return ap;
	}

	/**
	 * Headers come as name and value pairs.
	 */
	static HttpRequest request(String url, String... headers) throws Exception {
		HttpRequest r = new HttpRequest("GET", url, new HttpSession(null), "127.0.0.1");
		for (int i = 0; i < headers.length; i += 2)
			r.getHeaders().addHeader(headers[i], headers[i + 1]);
		return r;
	}

	static int run(AccessProxylet ap, HttpRequest r) throws Exception {
		return ap.doRequestHeaders(r.getProlog(), r.getHeaders());
	}

	@Test
	public void decisionPathsFollowTheModeAndSettings() throws Exception {
		String deny = AccessProxyletEngineTest.constraint("deny", "<deny-url>https://localhost/no.html</deny-url>", "deny", "<path>/no/*</path>");
		AccessProxylet first = proxylet("first", "firstMatch", true, deny);
		HttpRequest r = request("http://localhost/other");
		// With stop_processing true, an unmatched request is rewritten to the default deny URL and
		// returns LAST_PROXYLET, keeping Host as localhost.
		assertEquals(ProxyletEngine.LAST_PROXYLET, run(first, r));
		assertEquals("http://localhost/denied.html", r.getProlog().getURL().toString());
		assertEquals("localhost", r.getHeaders().getHeader("Host"));
		// The default auth URL passes on as NEXT_PROXYLET although no constraint matches it.
		assertEquals(ProxyletEngine.NEXT_PROXYLET, run(first, request("http://localhost/login.html")));
		// With a WML Accept header, the 302 body is a WML go element pointing at the deny-url.
		r = request("http://localhost/no/1", "Accept", "text/vnd.wap.wml");
		assertEquals(ProxyletEngine.RESPOND, run(first, r));
		assertEquals(302, r.getResponse().getProlog().getStatus());
		assertTrue(r.getResponse().getBody().getContentAsString().contains("<go href=\"https://localhost/no.html\"/>"));

		// In permissive mode with stop_processing false, a path the deny constraint covers passes
		// on with its URL unchanged.
		AccessProxylet permissive = proxylet("permissive", "permissive", false, deny);
		r = request("http://localhost/no/1");
		assertEquals(ProxyletEngine.NEXT_PROXYLET, run(permissive, r));
		assertEquals("http://localhost/no/1", r.getProlog().getURL().toString());
		first.destroy();
		permissive.destroy();
	}

	@Test
	public void storedChangesReplaceTheRulesAndABadOneKeepsThem() throws Exception {
		String deny = AccessProxyletEngineTest.constraint("deny", "", "deny", "<path>/no/*</path>");
		AccessProxylet ap = proxylet("reload", "firstMatch", false, deny);
		// an authentication XML with nobody listening for it, then new rules: these still arrive
		FastCache store = new FastCache();
		store.update(61, "0##reload##258".getBytes(), "x".getBytes(), 0, true);
		Thread.sleep(500);
		store.update(61, "1##reload##258".getBytes(), AccessProxyletEngineTest.doc(
				AccessProxyletEngineTest.constraint("allow", "", "all", "<all/>")).getBytes(), 0, true);
		HttpRequest r = request("http://localhost/no/1");
		// Polls up to 30 times, 100 ms apart, until the allow-all rules apply, with a fresh
		// request each time since a denied run rewrites the URL.
		for (int i = 0; i < 30 && run(ap, r) != ProxyletEngine.NEXT_PROXYLET; i++) {
			Thread.sleep(100);
			r = request("http://localhost/no/1");
		}
		assertEquals("http://localhost/no/1", r.getProlog().getURL().toString());

		// rules that do not parse leave the last ones in force
		store.update(61, "1##reload##258".getBytes(), AccessProxyletEngineTest.doc(deny).getBytes(), 0, true);
		// Rereads the store now, putting the deny rule, which has no deny-url, back in force.
		ap.acConfigChanged("258");
		store.update(61, "1##reload##258".getBytes(), "<bad".getBytes(), 0, true);
		// Whether the unparsable rules throw or not, the test only checks what stays in force
		// afterwards.
		try {
			ap.acConfigChanged("258");
		} catch (RuntimeException e) {
		}
		r = request("http://localhost/no/1");
		// The deny rule with no deny-url sends the request to the default deny URL and returns
		// REDIRECTED.
		assertEquals(ProxyletEngine.REDIRECTED, run(ap, r));
		assertEquals("http://localhost/denied.html", r.getProlog().getURL().toString());
		ap.destroy();
	}

	@Test
	public void testProxyletsAnswerAndApplyConstraints() throws Exception {
		File ctx = tmp.newFile("unit.context");
		try (FileWriter w = new FileWriter(ctx)) {
			// Properties values are single lines, so the newlines of the document are turned into
			// spaces; UnitTest is proxylet 1 and TestProxylet proxylet 2.
			w.write("context=unit\nproxylet.1=com.caltarex.proxylet.ac.test.UnitTest\nproxylet.1.accesscontrol.unittest.default="
					+ AccessProxyletEngineTest.doc(AccessProxyletEngineTest.constraint("allow", "", "all", "<all/>")).replace("\n", " ")
					+ "\nproxylet.2=com.caltarex.proxylet.ac.test.TestProxylet\n");
		}
		ProxyletEngine engine = new ProxyletEngine(ctx.getPath());
		// The whole challenge text, including its fixed nonce and opaque values, is compared as
		// is.
		assertEquals("respond 401 | WWW-Authenticate: Digest realm=\"ExampleRealm\", qop=\"auth\", "
				+ "nonce=\"b17f1748b3e4d9de819e45e404898921\", opaque=\"d369b146ba5202d3a117cffe41366199\"",
				engine.process("GET http://localhost/"));
		engine.stop();
	}
}
