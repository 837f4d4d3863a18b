/*
 * Writes an http.desc naming StrictMuxHandler, which accepts only id 5, names a or b, instances i1
 * or i2 and host h1, with one connection. A loopback socket then stands in for the stacks. Each
 * announcement either gets a connection or does not, and the count shows which.
 */
package com.caltarex.agent;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StackMatchingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bindsOnlyMatchingStacksWithinTheHandlersCount() throws Exception {
		File dir = tmp.getRoot();
		new File(dir, "resource/calloutAgent").mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "resource/calloutAgent/http.desc"))) {
			w.write("class=com.caltarex.agent.StrictMuxHandler\nappName=http\nprotocol=http\nappId=258\n");
		}
		try (ServerSocket stack = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			stack.setSoTimeout(20000);
			String at = " 127.0.0.1 " + stack.getLocalPort();
			AgentProcess agent = new AgentProcess(dir);
			// Each of these four differs from the handler's settings in exactly one field (id 6,
			// name c, instance i3, host h2), so none is bound.
			agent.send("stack h1 a 6 i1" + at);
			agent.send("stack h1 c 5 i1" + at);
			agent.send("stack h1 a 5 i3" + at);
			agent.send("stack h2 a 5 i1" + at);
			agent.awaitConnections(0);
			// The same values in upper case are bound, so host, name and instance are compared
			// without regard to case.
			agent.send("stack H1 A 5 I1" + at);
			Socket peer = stack.accept();
			agent.awaitConnections(1);
			// the handler's one slot is taken
			agent.send("stack h1 b 5 i2" + at);
			agent.awaitConnections(1);
			peer.close();
			agent.awaitConnections(0);
			// Once the first peer has closed, the same b/i2 announcement gets its connection.
			agent.send("stack h1 b 5 i2" + at);
			stack.accept().close();
			// Command -3 stops the agent; waitFor has no timeout here.
			agent.send("command -3");
			agent.process.waitFor();
		}
	}
}
