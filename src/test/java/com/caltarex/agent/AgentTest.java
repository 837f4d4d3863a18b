/*
 * Runs the agent as its own program in a temporary folder holding the shipped http description,
 * with a loopback ServerSocket standing in for the stacks. The test checks that an http stack
 * announcement gets a connection, that an smtp one adds none, and that the count drops to zero
 * once the peer closes. It then sends admin commands and reads the log files: an unknown id is
 * logged and ignored, command 0 empties msg.log, and command -3 ends the process with exit code 0.
 */
package com.caltarex.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltarex.test.Program;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bindsStacksAnswersCommandsAndStops() throws Exception {
		File dir = tmp.getRoot();
		new File(dir, "resource/calloutAgent").mkdirs();
		Files.copy(new File("resource/calloutAgent/http.desc").toPath(),
				new File(dir, "resource/calloutAgent/http.desc").toPath());
		// Port 0 takes any free port. The 20 s accept timeout makes a missing connection fail the
		// test instead of hanging it.
		try (ServerSocket stack = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			stack.setSoTimeout(20000);
			AgentProcess agent = new AgentProcess(dir);
			agent.send("stack host1 http 1 st1 127.0.0.1 " + stack.getLocalPort());
			Socket peer = stack.accept();
			agent.send("stack host1 smtp 1 st2 127.0.0.1 " + stack.getLocalPort());
			// Still one connection after the smtp announcement, so only the http stack was bound.
			agent.awaitConnections(1);
			peer.close();
			agent.awaitConnections(0);

			// The argument routes command 5 to the agent-http handler, whose own log under
			// target/logs/agent-http must record it.
			agent.send("command 5 agent-http");
			agent.send("command 77");
			agent.send("command 1");
			// The "Flushing logs" line, awaited after command 1, also shows that the binding and
			// the unknown command 77 were logged.
			String log = Program.await(new File(dir, "target/logs/msg.log"), "Flushing logs");
			assertTrue(log.contains("Binding MuxConnection[http/st1"));
			assertTrue(log.contains("unknown Command (id:77) - ignored"));
			Program.await(new File(dir, "target/logs/agent-http/msg.log"), "agent-http received command 5");
			agent.send("command 0");
			File msg = new File(dir, "target/logs/msg.log");
			// Polls up to 100 times, 100 ms apart, until command 0 has emptied msg.log.
			for (int i = 0; i < 100 && msg.length() > 0; i++)
				Thread.sleep(100);
			assertEquals(0, msg.length());

			agent.send("command -3");
			assertTrue(agent.process.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, agent.process.exitValue());
			// msg.log was emptied above, so this line must have been written during the stop.
			Program.await(msg, "Agent Stopped");
		}
	}
}
