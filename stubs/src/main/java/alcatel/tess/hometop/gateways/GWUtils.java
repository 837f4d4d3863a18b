// Stand-in for the gateway utilities' start-up helpers.
package alcatel.tess.hometop.gateways;

import alcatel.tess.hometop.gateways.utils.Config;

import java.util.Enumeration;

public class GWUtils {

  /** Every setting named system.<name> becomes the system property <name>. */
  public static void loadSystemProperties(Config config) {
    for (Enumeration e = config.getKeys(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      if (key.startsWith("system.")) {
        System.setProperty(key.substring("system.".length()), config.getString(key, ""));
      }
    }
  }

  /**
   * The platform's outgoing HTTP client is not part of this project: this only records the client
   * factory the configuration names.
   */
  public static void initHttpClient(Config config) {
    String factory = config.getString("system.httpClientFactory", null);
    if (factory != null) {
      System.setProperty("httpClientFactory", factory);
    }
  }

  /** TCP keep-alive interval of mux connections, in ms (system property tcp.keepalive.ms). */
  public static long getSoftTcpKlvIntvlMs() {
    return Long.getLong("tcp.keepalive.ms", 60000L);
  }

  /** The dbase store stand-in runs in this process, on this machine. */
  public static String getDbaseAddress() {
    return "localhost";
  }

  public static int getDbasePort() {
    return 0;
  }

  /** The request header that carries the client's CLID (system property clid.header). */
  public static String getClidHeaderName() {
    return System.getProperty("clid.header", "X-MSISDN");
  }
}
