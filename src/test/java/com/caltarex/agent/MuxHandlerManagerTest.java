/*
 * Checks that MuxHandlerManager reads the shipped http.desc from the current folder. main prints
 * each description to System.err, lookups ignore the case of the name, and as a property
 * description agent.muxhandlers has http as its only value and its default. A folder holding one
 * good and one bad description must still load, with unknown names giving null.
 */
package com.caltarex.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class MuxHandlerManagerTest {

	@Test
	public void listsTheShippedDescriptionAndDescribesTheProperty() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// Captures System.err with autoflush and restores it in finally, so a failing main cannot
		// leave it swapped.
		System.setErr(new PrintStream(err, true));
		try {
			MuxHandlerManager.main(new String[] {"."});
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString(), err.toString().contains(
				"MuxHandlerDesc [name=http, class=com.caltarex.mux.PlainMuxHandler, appId=258, appName=http, protocol=http]"));
		// The upper-case "HTTP" finds the description named http.
		assertEquals("http", MuxHandlerManager.getMuxHandlerDesc("HTTP").getAppName());

		MuxHandlerManager desc = new MuxHandlerManager();
		desc.setPropertyData("agent.muxhandlers", null, false);
		assertEquals(Arrays.asList("http"), desc.getValueList());
		assertEquals("http", desc.getDefaultValue());

		// a description that fails leaves the lookups working
		File root = Files.createTempDirectory("handlers").toFile();
		File dir = new File(root, "resource/calloutAgent");
		dir.mkdirs();
		Files.copy(new File("resource/calloutAgent/http.desc").toPath(), new File(dir, "http.desc").toPath());
		// A description naming only a class; init must still return without throwing for the test
		// to reach the lookup.
		Files.write(new File(dir, "bad.desc").toPath(), "class=x\n".getBytes());
		MuxHandlerManager.init(root.getPath());
		assertNull(MuxHandlerManager.getMuxHandlerDesc("nosuch"));
	}
}
