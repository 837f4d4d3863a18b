/*
 * Checks that MuxHandlerLogger applies the tracer policy from the CalloutAgent properties to the
 * main tracer, to each handler's tracers and to each connection tracer. It also checks that
 * updateProperties reapplies the policy to tracers made earlier. kinds turns a tracer's handlers
 * into letters, S for syslog and F for file, so both the handlers present and their order are
 * compared. A policy value it does not know is rejected with a ConfigException.
 */
package com.caltarex.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import alcatel.tess.hometop.gateways.tracer.FileHandler;
import alcatel.tess.hometop.gateways.tracer.Handler;
import alcatel.tess.hometop.gateways.tracer.SyslogHandler;
import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.mgmt.bos.PropValue;
import com.caltarex.mgmt.reporter.ProxyConfig;
import com.caltarex.mux.PlainMuxHandler;
import com.caltarex.mux.impl.MuxConnectionImpl;
import com.caltarex.mux.util.MuxConnectionManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MuxHandlerLoggerTest {

	/**
	 * Takes key and value pairs and prefixes each key with "CalloutAgent/", as the ProxyConfig
	 * named CalloutAgent expects; an odd count of arguments would run past the array.
	 */
	private static Set props(String... kv) {
		Set s = new HashSet();
		for (int i = 0; i < kv.length; i += 2)
			s.add(new PropValue(("CalloutAgent/" + kv[i]).getBytes(), kv[i + 1].getBytes()));
		return s;
	}

	/**
	 * Any handler that is neither syslog nor file shows as "?", so an unexpected handler fails the
	 * string compare.
	 */
	private static String kinds(Tracer t) {
		String s = "";
		for (Handler h : t.getHandlers())
			s += h instanceof SyslogHandler ? "S" : h instanceof FileHandler ? "F" : "?";
		return s;
	}

	@Test
	public void appliesThePolicyToEveryTracerAndFollowsChanges() throws Exception {
		// "File | Syslog" must give file then syslog handlers ("FS"), so spaces around the bar are
		// accepted. pxlet at WARN means NOTICE stays off.
		ProxyConfig cfg = new ProxyConfig("CalloutAgent", props("agent.tracer.syslog", "local1",
				"agent.tracer.policy", "File | Syslog", "agent.tracer.merge.mux", "false",
				"tracer.msg.level", "DEBUG", "agent.tracer.level.mux", "INFO", "agent.tracer.level.pxlet", "WARN"));
		MuxConnectionManager connections = new MuxConnectionManager();
		MuxHandlerLogger.init(cfg, connections);
		// Index 0 is the instance name plus "-msg"; the first handler of index 1 is named with
		// "-pxlet".
		Tracer[] handlerTracers = MuxHandlerLogger.makeMuxHandlerTracers(new PlainMuxHandler(1, "http", "ag-http", null));
		assertEquals("ag-http-msg", handlerTracers[0].getName());
		assertEquals("FS", kinds(TracerManager.getTracer()));
		assertEquals("FS", kinds(handlerTracers[1]));
		assertEquals("ag-http-pxlet", handlerTracers[1].getHandlers()[0].getName());
		assertEquals(false, handlerTracers[1].isEnabled(Tracer.LEVEL_NOTICE));
		// The connection tracer is made before the connection joins the manager given to init, and
		// it still carries the policy.
		Tracer conn = MuxHandlerLogger.makeMuxConnectionTracer("st1");
		connections.addMuxConnection(new MuxConnectionImpl(null, 1, "http", "h1", "st1", "127.0.0.1", 1, null, null, conn));
		assertEquals("FS", kinds(conn));

		// With no spaces the order flips to "SF" on the main tracer, an existing handler tracer
		// and the registered connection tracer alike.
		cfg.updateProperties(props("agent.tracer.policy", "Syslog|File"));
		assertEquals("SF", kinds(TracerManager.getTracer()));
		assertEquals("SF", kinds(handlerTracers[0]));
		assertEquals("SF", kinds(conn));
		cfg.updateProperties(props("agent.tracer.policy", "Syslog", "agent.tracer.level.pxlet", "DEBUG"));
		// A policy of Syslog alone leaves only the shared syslog handler from TracerManager, and
		// the pxlet level change turns DEBUG on.
		assertArrayEquals(new Handler[] {TracerManager.getHandler(SyslogHandler.class)}, handlerTracers[1].getHandlers());
		assertEquals(true, handlerTracers[1].isEnabled(Tracer.LEVEL_DEBUG));
		// With merge.mux true and "File&Syslog" as the policy, the connection tracer shows syslog
		// first and a file handler named "mux" second.
		cfg.updateProperties(props("agent.tracer.merge.mux", "true", "agent.tracer.policy", "File&Syslog"));
		assertEquals("SF", kinds(conn));
		assertEquals("mux", conn.getHandlers()[1].getName());
		try {
			cfg.updateProperties(props("agent.tracer.policy", "Console"));
			fail();
		} catch (ConfigException e) {
			// The message quotes the rejected value as it was given.
			assertEquals("Invalid logging policy value: Console", e.getMessage());
		}
	}
}
