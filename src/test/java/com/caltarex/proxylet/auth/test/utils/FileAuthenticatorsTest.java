/*
 * Runs the file-based authenticators and the user populator through their main methods, with
 * standard output and error captured in one buffer. The output is split at the populator's
 * completion message: what comes before it must show the file authenticators' results, and what
 * comes after it must show the CLID pattern authenticator's debug traces. The test then checks the
 * cache entry the populator wrote and a CLIDAuthenticatorImpl that reads a user file named in its
 * options.
 */
package com.caltarex.proxylet.auth.test.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.proxylet.acauth.utils.UserPopulator;
import com.caltarex.proxylet.auth.utils.CLIDPatternAuthenticatorImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAuthenticatorsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void authenticatorsAnswerForKnownAndUnknownUsers() throws Exception {
		System.setProperty("dbase.dir", tmp.getRoot().getPath());
		// Debug level is needed because the pattern authenticator's results appear only as DEBUG
		// traces.
		TracerManager.getTracer().setLevel(Tracer.LEVEL_DEBUG);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream oldOut = System.out, oldErr = System.err;
		// Both streams autoflush into the same buffer so the output keeps the order of the calls;
		// the finally block restores the streams even when a main throws.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(out, true));
		// a pattern with no value matches nobody
		new FastCache().update(60, "2//".getBytes(), "anyone".getBytes(), 0, true);
		try {
			LoginPasswordAuthenticatorImpl.main(new String[] {"bob", "secret"});
			LoginPasswordAuthenticatorImpl.main(new String[] {"bob", "wrong"});
			CLIDAuthenticatorImpl.main(new String[] {"33698765432"});
			CLIDAuthenticatorImpl.main(new String[] {"33600000000"});
			UserPopulator.main(new String[0]);
			CLIDPatternAuthenticatorImpl.main(new String[] {"33611112222"});
			CLIDPatternAuthenticatorImpl.main(new String[] {"44100000000"});
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		String s = out.toString();
		int clid = s.indexOf("Database population finished.");
		// A position above 0 also proves some output came before the populator finished.
		assertTrue(s, clid > 0);
		String files = s.substring(0, clid), patterns = s.substring(clid);
		// Each authenticator is run once with a known user and once with a wrong password or
		// unknown number; the alternatives accept both role orders because role sets have no fixed
		// order, and (?s) lets ".*" cross line breaks.
		assertTrue(files, files.matches("(?s).*Authentication ok\nUserId is : bob01\nRoles are : \\[(admin, user|user, admin)\\]\n"
				+ "Authentication failed\n.*Authentication ok\nUserId is : alice01\nRoles are : \\[user\\]\nAuthentication failed\n.*"));
		assertTrue(patterns, patterns.matches("(?s).*DEBUG default: Authentication ok\n.*DEBUG default: UserId is : mobile(01)?\n"
				+ ".*DEBUG default: Roles are : \\[(mobile, mobile01|mobile01, mobile)\\]\n.*DEBUG default: Authentication failed\n"));
		// After population, the key "1//336" in region 60 holds the two names the pattern
		// authenticator reported.
		assertEquals("mobile01,mobile", new String(new FastCache().get(60, "1//336".getBytes())));

		// the users file an option names is read
		File users = tmp.newFile("users.data");
		// One user line gives carol's fields, and the msisdn line ties the number 33655555555 to
		// the id carol01.
		Files.write(users.toPath(), "user.number=1\nuser.1=carol:pw:carol01:guest\nuser.1.msisdn=33655555555:carol01\n".getBytes());
		CLIDAuthenticatorImpl byFile = new CLIDAuthenticatorImpl();
		// The user_file_fullname option makes the authenticator read this file, so the number
		// resolves to carol01.
		byFile.init(Collections.singletonMap("user_file_fullname", users.getPath()));
		assertEquals("carol01", byFile.getUserId("33655555555"));
	}
}
