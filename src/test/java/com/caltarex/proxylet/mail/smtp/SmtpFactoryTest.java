/*
 * Each test starts a fake SMTP server on a free loopback port. The server records every line it
 * receives into a shared transcript and answers with fixed codes, refusing any line that contains
 * "nobody". client() points a client at that server with an originator and recipients, and
 * transcript() takes and clears what the server has recorded, so each assertion sees only the
 * latest session. stop closes the server socket after each test.
 */
package com.caltarex.proxylet.mail.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.caltarex.proxylet.mail.MailMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SmtpFactoryTest {

	ServerSocket server;
	final List<String> transcript = new ArrayList<String>();

	/** A loopback SMTP server that refuses the recipient nobody@example.com. */
	@Before
	public void start() throws Exception {
		// Port 0 picks a free port; the backlog is 5 pending connections.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread() {
			public void run() {
				try {
					while (true) {
						try (Socket s = server.accept()) {
							BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
							PrintWriter out = new PrintWriter(s.getOutputStream(), true);
							// The greeting spans two lines, a "220-" continuation and a final
							// "220", so the client has to read past continuation lines.
							out.print("220-loopback\r\n220 ready\r\n");
							out.flush();
							boolean data = false;
							// Each connection is handled to its end before the next is accepted; a
							// null line means the client closed the socket.
							for (String l; (l = in.readLine()) != null;) {
								synchronized (transcript) {
									transcript.add(l);
								}
								// In data mode lines are recorded without any reply until the lone
								// "." line, which ends the data and is answered with 250.
								if (data) {
									if (l.equals(".")) {
										data = false;
										out.print("250 queued\r\n");
									}
								} else if (l.equals("DATA")) {
									data = true;
									out.print("354 go on\r\n");
								} else if (l.equals("QUIT")) {
									out.print("221 bye\r\n");
								} else {
									// HELO, MAIL FROM and RCPT TO all get 250 unless the line
									// contains "nobody", which gets 550; this is how one recipient
									// is refused.
									out.print(l.contains("nobody") ? "550 no such user\r\n" : "250 ok\r\n");
								}
								out.flush();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
		// As a daemon the loop does not keep the JVM alive; closing the server socket makes accept
		// throw, and the empty catch then ends the thread.
		t.setDaemon(true);
		t.start();
	}

	@After
	public void stop() throws Exception {
		server.close();
	}

	SmtpClient client(SmtpClient c, String... rcpts) throws Exception {
		c.setServer("127.0.0.1", server.getLocalPort());
		c.setOriginator("me@example.com");
		for (String r : rcpts)
			c.addRecipient(r);
		return c;
	}

	List<String> transcript() {
		// Copy and clear happen under the same lock the server thread takes when it appends.
		synchronized (transcript) {
			List<String> t = new ArrayList<String>(transcript);
			transcript.clear();
			return t;
		}
	}

	@Test
	public void clientsDeliverAMessageToTwoRecipients() throws Exception {
		SmtpClient c = client(SmtpFactory.newSmtpClient("caller"), "a@example.com", "b@example.com");
		c.setClientDomainName("client.example.com");
		c.send(new MailMessage("Subject: hi\n\nHello\n.dot"));
		// With a client domain name set, the session opens with HELO, sends one RCPT TO for each
		// recipient, sends the ".dot" line as "..dot" by SMTP dot-stuffing, and ends with "." and
		// QUIT.
		assertEquals("[HELO client.example.com, MAIL FROM:<me@example.com>, RCPT TO:<a@example.com>, RCPT TO:<b@example.com>, "
				+ "DATA, Subject: hi, , Hello, ..dot, ., QUIT]", transcript().toString());
		// a text that ends in a line break keeps it, with no line added
		client(SmtpFactory.newSmtpClient(), "a@example.com").send(new MailMessage("Hi\r\n"));
		assertEquals("[MAIL FROM:<me@example.com>, RCPT TO:<a@example.com>, DATA, Hi, ., QUIT]", transcript().toString());
	}

	@Test
	public void refusalsGiveTheirStep() throws Exception {
		try {
			client(SmtpFactory.newSmtpClient(), "a@example.com", "nobody@example.com").send(new MailMessage("Hi"));
			fail();
		} catch (SmtpException e) {
			// The exception names the step that was refused, RCPT TO, and carries the server's
			// reply line unchanged.
			assertEquals(SmtpException.ERR_RCPT_TO, e.getCommand());
			assertEquals("550 no such user", e.getServerResponse());
		}
		SmtpClient c = SmtpFactory.newSmtpClient();
		// The test expects nothing to listen on port 1, so send fails at the connect step.
		c.setServer("127.0.0.1", 1);
		try {
			c.send(new MailMessage("Hi"));
			fail();
		} catch (SmtpException e) {
			assertEquals(SmtpException.ERR_CONNECT, e.getCommand());
		}
		try {
			// An empty caller id is refused with IllegalArgumentException whose message reads
			// "callerId is null".
			SmtpFactory.newSmtpClient("");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("callerId is null", e.getMessage());
		}
	}
}
