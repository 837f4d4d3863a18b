// Stand-in for the platform's SMTP client library. It sends for real: send() connects to the
// server given to setServer (port 25 unless given), says HELO only when a client domain name is
// set, then MAIL FROM, RCPT TO for each recipient, DATA with the message, and QUIT. A refusal
// throws SmtpException with the ERR_ code of the step that failed.
package com.caltarex.mail.client;

import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.mail.MailMessage;
import com.caltarex.proxylet.mail.smtp.SmtpClient;
import com.caltarex.proxylet.mail.smtp.SmtpException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class MailClient implements SmtpClient {

  private final String callerId;
  private ProxyletContext context;
  private String host;
  private int port = 25;
  private String domain;
  private String originator;
  private final List<String> recipients = new ArrayList<String>();
  private BufferedReader in;
  private Writer out;

  public MailClient() {
    this(null);
  }

  /** callerId: who sends, named in the logs. */
  public MailClient(String callerId) {
    this.callerId = callerId;
  }

  public void setContext(ProxyletContext ctx) {
    this.context = ctx;
  }

  public void setServer(String smtpHost, int tcpPort) {
    this.host = smtpHost;
    this.port = tcpPort;
  }

  public void setServer(String smtpHost) {
    setServer(smtpHost, 25);
  }

  public void setClientDomainName(String str) {
    this.domain = str;
  }

  public void setOriginator(String ori) {
    this.originator = ori;
  }

  public void addRecipient(String rcpt) {
    recipients.add(rcpt);
  }

  public void send(MailMessage data) throws SmtpException {
    try (Socket socket = connect()) {
      in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
      out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
      expect(null, 2, SmtpException.ERR_CONNECT);
      if (domain != null) {
        expect("HELO " + domain, 2, SmtpException.ERR_HELO);
      }
      expect("MAIL FROM:<" + originator + ">", 2, SmtpException.ERR_MAIL_FROM);
      for (String r : recipients) {
        expect("RCPT TO:<" + r + ">", 2, SmtpException.ERR_RCPT_TO);
      }
      expect("DATA", 3, SmtpException.ERR_DATA);
      StringBuilder body = new StringBuilder();
      for (String line : data.getText().replaceFirst("\r?\n\\z", "").split("\r?\n", -1)) {
        body.append(line.startsWith(".") ? "." + line : line).append("\r\n");
      }
      expect(body + ".", 2, SmtpException.ERR_822);
      expect("QUIT", 2, SmtpException.ERR_QUIT);
      if (context != null) {
        context.log("MailClient " + callerId + ": mail sent to " + recipients);
      }
    } catch (IOException e) {
      throw new SmtpException(SmtpException.ERR_IO, "I/O error with " + host + ":" + port, e);
    }
  }

  private Socket connect() throws SmtpException {
    try {
      return new Socket(host, port);
    } catch (UnknownHostException e) {
      throw new SmtpException(SmtpException.ERR_HOST, "Unknown host: " + host, e);
    } catch (IOException e) {
      throw new SmtpException(SmtpException.ERR_CONNECT, "Cannot connect to " + host + ":" + port, e);
    }
  }

  /** Sends a command (none: reads the greeting); its reply must start with the digit ok. */
  private void expect(String command, int ok, int step) throws IOException, SmtpException {
    if (command != null) {
      out.write(command + "\r\n");
      out.flush();
    }
    String reply = in.readLine();
    while (reply != null && reply.length() > 3 && reply.charAt(3) == '-') {
      reply = in.readLine();
    }
    if (reply == null || reply.charAt(0) != '0' + ok) {
      throw new SmtpException(step, reply);
    }
  }
}
