// Stand-in for the platform's proxylet engine, for one proxylet context. It reads a context file
// (a file on disk, or a class path resource; default engine/security.context):
//   context=<context name>            client.address=<client IP>   client.clid=<client CLID>
//   proxylet.<n>=<class>              chain order by n, from 1
//   proxylet.<n>.<param>=<value>      the parameters of proxylet n
//   listeners=<class> ...             session listeners (HttpSessionListener)
// With -ac <file> and -auth <file>, it first stores those access-control and authentication
// XML files for the context and its agent (application.id), as the admin would deploy them.
// Then it reads one request a line on standard input:
//   <METHOD> <URL> [| <Header>: <value>]... [|| <body>]
// (the CLID header, GWUtils.getClidHeaderName(), sets the session's CLID), passes it through the
// chain with one session kept across lines, and prints the response it would send
// ("respond <status> | <header>: <value>...") or the request it would forward
// ("forward <METHOD> <URL>"). The line "reload" reads the context file again and tells the
// proxylets their new parameters. At the end of input the session ends and the proxylets are
// destroyed.
// accept() flags: 0 leaves the request alone, 4 asks for the body. Proxylet codes: 10000 next
// proxylet, 10001 first proxylet again (the request changed), 10003 next proxylet (the request
// was redirected in place), 10004 forward now, 10005 respond now.
package com.caltarex.proxylet.engine;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.proxylet.Proxylet;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.BufferedHttpRequestProxylet;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;
import com.caltarex.proxylet.http.event.HttpSessionEvent;
import com.caltarex.proxylet.http.event.HttpSessionListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class ProxyletEngine {

  public static final int NEXT_PROXYLET = 10000;
  public static final int FIRST_PROXYLET = 10001;
  public static final int REDIRECTED = 10003;
  public static final int LAST_PROXYLET = 10004;
  public static final int RESPOND = 10005;
  private static final int BODY = 4;

  private final String contextFile;
  private Properties context;
  private final List<Proxylet> chain = new ArrayList<Proxylet>();
  private final List<ProxyletConfig> configs = new ArrayList<ProxyletConfig>();
  private final List<HttpSessionListener> listeners = new ArrayList<HttpSessionListener>();
  private HttpSession session;

  public ProxyletEngine(String contextFile) throws Exception {
    this.contextFile = contextFile;
    this.context = load(contextFile);
    session = new HttpSession(context.getProperty("client.clid"));
    ProxyletContext ctx = new ProxyletContext(context.getProperty("context"));
    for (int n = 1; context.getProperty("proxylet." + n) != null; n++) {
      Proxylet p = (Proxylet) Class.forName(context.getProperty("proxylet." + n)).getDeclaredConstructor().newInstance();
      ProxyletConfig config = new ProxyletConfig(ctx, parameters(n));
      if (p instanceof ProxyletConfigListener) {
        config.registerProxyletConfigListener((ProxyletConfigListener) p);
      }
      p.init(config);
      chain.add(p);
      configs.add(config);
    }
    for (String l : context.getProperty("listeners", "").trim().split("\\s+")) {
      if (l.length() > 0) {
        HttpSessionListener listener = (HttpSessionListener) Class.forName(l).getDeclaredConstructor().newInstance();
        listener.sessionCreated(new HttpSessionEvent(session));
        listeners.add(listener);
      }
    }
  }

  private static Properties load(String file) throws IOException {
    Properties p = new Properties();
    try (InputStream in = new File(file).isFile() ? new FileInputStream(file) : Config.getResourceAsStream(file)) {
      p.load(in);
    }
    return p;
  }

  private Properties parameters(int n) {
    Properties params = new Properties();
    String prefix = "proxylet." + n + ".";
    for (String k : context.stringPropertyNames()) {
      if (k.startsWith(prefix)) {
        params.setProperty(k.substring(prefix.length()), context.getProperty(k));
      }
    }
    return params;
  }

  /** Reads the context file again and hands each proxylet its parameters. */
  public void reload() throws Exception {
    context = load(contextFile);
    for (int i = 0; i < configs.size(); i++) {
      configs.get(i).update(parameters(i + 1));
    }
  }

  /** Runs one request line through the chain; returns what the engine does with it. */
  public String process(String line) throws Exception {
    String[] fields = line.split(" \\|\\| ", 2);
    String[] parts = fields[0].split(" \\| ");
    String[] requestLine = parts[0].trim().split("\\s+");
    HttpRequest request = new HttpRequest(requestLine[0], requestLine[1], session,
        context.getProperty("client.address", "127.0.0.1"));
    for (int i = 1; i < parts.length; i++) {
      int colon = parts[i].indexOf(':');
      request.getHeaders().addHeader(parts[i].substring(0, colon).trim(), parts[i].substring(colon + 1).trim());
    }
    String clid = request.getHeaders().getHeader(GWUtils.getClidHeaderName());
    if (clid != null) {
      session.setRemoteId(clid);
    }
    byte[] body = fields.length > 1 ? fields[1].getBytes() : new byte[0];
    request.getBody().setContent(body);
    request.setContentLength();

    int restarts = 0;
    for (int i = 0; i < chain.size(); i++) {
      Proxylet p = chain.get(i);
      int code = NEXT_PROXYLET;
      if (p instanceof StreamedHttpRequestProxylet) {
        StreamedHttpRequestProxylet s = (StreamedHttpRequestProxylet) p;
        int flags = s.accept(request.getProlog(), request.getHeaders());
        if (flags == 0) {
          continue;
        }
        code = s.doRequestHeaders(request.getProlog(), request.getHeaders());
        if ((flags & BODY) != 0) {
          HttpBody received = new HttpBody(request);
          received.setContent(body);
          s.doRequestBody(received, true);
        }
      } else if (p instanceof BufferedHttpRequestProxylet) {
        BufferedHttpRequestProxylet b = (BufferedHttpRequestProxylet) p;
        if (b.accept(request.getProlog(), request.getHeaders()) == 0) {
          continue;
        }
        code = b.doRequest(request);
      }
      if (code == RESPOND) {
        return respond(request.getResponse());
      }
      if (code == LAST_PROXYLET) {
        break;
      }
      if (code == FIRST_PROXYLET && ++restarts < 10) {
        i = -1;
      }
    }
    return "forward " + request.getProlog().getMethod() + " " + request.getProlog().getURL();
  }

  private static String respond(HttpResponse response) {
    StringBuilder sb = new StringBuilder("respond " + response.getProlog().getStatus());
    for (Enumeration e = response.getHeaders().getHeaderNames(); e.hasMoreElements();) {
      String name = (String) e.nextElement();
      sb.append(" | ").append(name).append(": ").append(response.getHeaders().getHeader(name));
    }
    return sb.toString();
  }

  /** The session ends, then the proxylets are destroyed. */
  public void stop() {
    for (HttpSessionListener l : listeners) {
      l.sessionDestroyed(new HttpSessionEvent(session));
    }
    for (Proxylet p : chain) {
      p.destroy();
    }
  }

  /** Stores an XML file under the context's key, as the admin deploys it. */
  private static void deploy(String prefix, String file, Properties context) throws Exception {
    String agent = context.getProperty("proxylet.1.application.id");
    new com.caltarex.dbase.api.FastCache().update(61, (prefix + "##" + context.getProperty("context") + "##" + agent).getBytes(),
        Files.readAllBytes(new File(file).toPath()), 0, true);
  }

  public static void main(String[] args) throws Exception {
    String file = "engine/security.context";
    String ac = null;
    String auth = null;
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-ac")) {
        ac = args[++i];
      } else if (args[i].equals("-auth")) {
        auth = args[++i];
      } else {
        file = args[i];
      }
    }
    if (ac != null) {
      deploy("1", ac, load(file));
    }
    if (auth != null) {
      deploy("0", auth, load(file));
    }
    ProxyletEngine engine = new ProxyletEngine(file);
    System.out.println("engine ready: " + engine.context.getProperty("context"));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null;) {
      if (line.trim().length() == 0) {
        continue;
      }
      try {
        if (line.trim().equals("reload")) {
          engine.reload();
          System.out.println("reloaded");
        } else {
          System.out.println(engine.process(line));
        }
      } catch (Exception e) {
        System.out.println("error " + e);
      }
    }
    engine.stop();
    System.exit(0);
  }
}
