package com.caltarex.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The agent program, started as the README starts it, in a folder of its own. */
class AgentProcess {

	final Process process;
	private final PrintWriter in;
	private final BlockingQueue<String> out = new LinkedBlockingQueue<String>();

	AgentProcess(File dir) throws Exception {
		String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator
				+ new File("target/test-classes").getAbsolutePath();
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
				"com.caltarex.agent.Agent").directory(dir).redirectError(new File(dir, "stderr.txt")).start();
		in = new PrintWriter(process.getOutputStream(), true);
		final BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
		Thread t = new Thread() {
			public void run() {
				try {
					for (String l; (l = r.readLine()) != null;)
						out.add(l);
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	void send(String line) {
		in.println(line);
	}

	/** The next output line that starts with prefix. */
	String expect(String prefix) throws Exception {
		for (String l; (l = out.poll(20, TimeUnit.SECONDS)) != null;)
			if (l.startsWith(prefix))
				return l;
		fail("no line starting with: " + prefix);
		return null;
	}

	/** The agent's connection count, as its statistics show it. */
	int connections() throws Exception {
		send("stats");
		return Integer.parseInt(expect("statistics agent:").split("[\\[,]")[2].trim());
	}

	/** Asks for statistics until the connection count is n. */
	void awaitConnections(int n) throws Exception {
		for (int i = 0; i < 100 && connections() != n; i++)
			Thread.sleep(100);
		assertEquals(n, connections());
	}

	/** Waits until the log file under dir holds text. */
	static String awaitLog(File dir, String log, String text) throws Exception {
		File f = new File(dir, "target/logs/" + log);
		String s = "";
		for (int i = 0; i < 100 && !s.contains(text); i++) {
			Thread.sleep(100);
			s = f.isFile() ? new String(Files.readAllBytes(f.toPath())) : "";
		}
		assertTrue(log + " holds " + text + ": " + s, s.contains(text));
		return s;
	}
}
