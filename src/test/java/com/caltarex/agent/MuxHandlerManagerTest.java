package com.caltarex.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class MuxHandlerManagerTest {

	@Test
	public void listsTheShippedDescriptionAndDescribesTheProperty() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			MuxHandlerManager.main(new String[] {"."});
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString(), err.toString().contains(
				"MuxHandlerDesc [name=http, class=com.caltarex.mux.PlainMuxHandler, appId=258, appName=http, protocol=http]"));
		assertEquals("http", MuxHandlerManager.getMuxHandlerDesc("HTTP").getAppName());

		MuxHandlerManager desc = new MuxHandlerManager();
		desc.setPropertyData("agent.muxhandlers", null, false);
		assertEquals(Arrays.asList("http"), desc.getValueList());
		assertEquals("http", desc.getDefaultValue());
	}
}
