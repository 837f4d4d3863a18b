/*
 * Runs four command-line tools with standard output captured and a temporary directory as
 * dbase.dir, then checks both the printed text and the entries the tools left in the store. The
 * store is reopened afterwards with new FastCache, which sees the same directory because the
 * property stays set.
 */
package com.caltarex.proxylet.acauth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.proxylet.acauth.xml.XMLDecoder;
import com.caltarex.proxylet.auth.utils.PersistenceTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoreToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void toolsRunAndDoWhatTheyPrint() throws Exception {
		System.setProperty("dbase.dir", tmp.getRoot().getPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush, so every println reaches the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			Cache.main(new String[0]);
			ConfigMonitor.main(new String[0]);
			XMLDecoder.main(new String[0]);
			PersistenceTest.main(new String[0]);
		} finally {
			// Restored in finally so that a tool that throws does not leave later tests printing
			// into the buffer.
			System.setOut(old);
		}
		String s = out.toString();
		assertTrue(s, s.contains("value added\nPut successfull\nUpdate successfull\n"));
		assertTrue(s, s.contains("<root><element1>test</element1><e2 att2=\"v2\" attr1=\"v1\">test2</e2><el3/></root>"));
		assertTrue(s, s.contains("Deserialization : test Principal"));
		FastCache store = new FastCache();
		assertEquals("myValue", new String(store.get(61, "myKey".getBytes())));
		// The access-control entry is found under "1##" followed by the file name.
		assertTrue(new String(store.get(61, "1##accessControl.xml".getBytes())).contains("<access-control-name>sample</access-control-name>"));
	}
}
