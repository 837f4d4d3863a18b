package com.caltarex.test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A program of the project, started as the README starts it, in a folder of the test's. */
public class Program {

	public final Process process;
	private final PrintWriter in;
	private final BlockingQueue<String> out = new LinkedBlockingQueue<String>();

	/** jvmAndMain: JVM options, then the main class and its arguments. */
	public Program(File dir, String... jvmAndMain) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				new File("target/classes").getAbsolutePath() + File.pathSeparator
						+ new File("target/test-classes").getAbsolutePath()));
		cmd.addAll(Arrays.asList(jvmAndMain));
		process = new ProcessBuilder(cmd).directory(dir).redirectError(new File(dir, "stderr.txt")).start();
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

	public void send(String line) {
		in.println(line);
	}

	/** The next output line that starts with prefix. */
	public String expect(String prefix) throws Exception {
		for (String l; (l = out.poll(20, TimeUnit.SECONDS)) != null;)
			if (l.startsWith(prefix))
				return l;
		fail("no line starting with: " + prefix);
		return null;
	}

	/** Sends a line and gives the answer, the next line that starts with one of the prefixes. */
	public String ask(String line, String... prefixes) throws Exception {
		send(line);
		for (String l; (l = out.poll(20, TimeUnit.SECONDS)) != null;)
			for (String p : prefixes)
				if (l.startsWith(p))
					return l;
		fail("no answer to: " + line);
		return null;
	}

	/** Waits until the file holds text; gives its content. */
	public static String await(File f, String text) throws Exception {
		String s = "";
		for (int i = 0; i < 100 && !s.contains(text); i++) {
			Thread.sleep(100);
			s = f.isFile() ? new String(Files.readAllBytes(f.toPath())) : "";
		}
		assertTrue(f + " holds " + text + ": " + s, s.contains(text));
		return s;
	}

	public int exit() throws Exception {
		in.close();
		assertTrue(process.waitFor(20, TimeUnit.SECONDS));
		return process.exitValue();
	}

}
