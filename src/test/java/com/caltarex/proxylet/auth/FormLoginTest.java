/*
 * Runs a whole ProxyletEngine in a separate Program with an access-control file and an
 * authentication file, and sends it requests one at a time, each depending on the session state
 * left by the ones before. An unauthenticated request for a private page is sent to login.html,
 * failed form posts stay there, and the correct post forwards the request that was saved first; a
 * later private request then goes straight through.
 */
package com.caltarex.proxylet.auth;

import static org.junit.Assert.assertEquals;

import com.caltarex.test.Program;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormLoginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Request prefix for a form post to the security check; each caller appends the url-encoded
	 * body.
	 */
	static final String LOGIN = "POST http://localhost/login?security_check=nx | Content-Type: application/x-www-form-urlencoded || ";

	@Test
	public void aFormLoginLetsTheSavedRequestGoOn() throws Exception {
		Program engine = new Program(tmp.getRoot(), "-Ddbase.dir=" + tmp.newFolder("dbase"),
				"com.caltarex.proxylet.engine.ProxyletEngine", "-ac", new File("src/test/resources/auth/access.xml").getAbsolutePath(),
				"-auth", new File("resource/acauth/authxml/authentication.xml").getAbsolutePath());
		// The reply kinds engine.ask may report; each expected answer starts with one of them.
		String[] answer = {"forward", "respond", "error"};
		assertEquals("forward GET http://localhost/login.html", engine.ask("GET http://localhost/private/a.html", answer));
		assertEquals("forward GET http://localhost/login.html", engine.ask(LOGIN + "j_username=bob&j_password=wrong", answer));
		assertEquals("forward GET http://localhost/login.html", engine.ask(LOGIN + "j_username=bob&j_password=", answer));
		// An empty username is refused like an empty or wrong password.
		assertEquals("forward GET http://localhost/login.html", engine.ask(LOGIN + "j_username=&j_password=secret", answer));
		// The successful post is answered with the page first asked for, a.html, not with the
		// login page or the post itself.
		assertEquals("forward GET http://localhost/private/a.html", engine.ask(LOGIN + "j_username=bob&j_password=secret", answer));
		// The session is now authenticated, so another private page is forwarded without a login.
		assertEquals("forward GET http://localhost/private/b.html", engine.ask("GET http://localhost/private/b.html", answer));
		// The engine must end with exit code 0.
		assertEquals(0, engine.exit());
	}
}
