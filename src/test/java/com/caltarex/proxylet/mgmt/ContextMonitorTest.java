/*
 * Checks ContextMonitor end to end: a registered Monitorable gets a name and a Reporter stored as
 * a context attribute under that name. The test captures standard output to see which statistics,
 * alarms and messages get printed, then sends a command back through the reporter.
 */
package com.caltarex.proxylet.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.caltarex.mgmt.reporter.Reporter;
import com.caltarex.proxylet.engine.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ContextMonitorTest {

	static class Counted implements Monitorable {
		List<CommandEvent> commands = new ArrayList<CommandEvent>();

		public int getMajorVersion() {
			return 1;
		}

		public int getMinorVersion() {
			return 2;
		}

		public int[] getCounters() {
			return new int[] {4, 2};
		}

		public void commandEvent(CommandEvent event) {
			commands.add(event);
		}
	}

	@Test
	public void reportsCountersSendsAlarmsAndPassesCommands() {
		ContextMonitor.init("host1", "gw", 42, "localhost", 0);
		Context context = new Context("ctx1", "mail");
		ContextMonitor monitor = new ContextMonitor(context);
		Counted proxylet = new Counted();
		assertTrue(monitor.registerMonitorable(proxylet));
		String name = monitor.getInstanceName(proxylet);
		// The name joins the name given to init, the context's second argument, the binary class
		// name, then 1.
		assertEquals("gw-mail-ContextMonitorTest$Counted-1", name);
		Reporter reporter = (Reporter) monitor.getReporter(proxylet);
		assertSame(reporter, context.getAttribute(name));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			reporter.execute("stats");
			monitor.sendAlarm(proxylet, 7, 2 | 8, "disk full");
			monitor.sendAlarm(proxylet, 8, 4, "unknown level");
			monitor.sendMessage(proxylet, 100, "hello");
			monitor.sendMessage(new Counted(), 3, "not registered");
		} finally {
			System.setOut(old);
		}
		// Only three lines are expected: level 2 | 8 prints as 10, a message prints as an alarm of
		// level 0, and both the level 4 alarm and the unregistered Counted's message print
		// nothing.
		assertEquals("statistics gw-mail-ContextMonitorTest$Counted-1: [4, 2]\n"
				+ "alarm gw-mail-ContextMonitorTest$Counted-1 id=7 level=10: disk full\n"
				+ "alarm gw-mail-ContextMonitorTest$Counted-1 id=100 level=0: hello\n", out.toString());

		// Naming the instance routes command 12 to proxylet's commandEvent, with no int
		// parameters.
		reporter.execute("command 12 " + name);
		assertEquals(12, proxylet.commands.get(0).getCommandId());
		assertEquals(0, proxylet.commands.get(0).getIntParams().length);
	}
}
