// Stand-in for the gateway utilities' proxylet logger: plain lines on standard error. Levels:
// 0 error, 1 warning, 2 info, 3 debug, 10 proxylet trace; those up to the system property
// logger.level (default 1) are written.
package alcatel.tess.hometop.gateways.logger;

public class Logger {

  private static final int LEVEL = Integer.getInteger("logger.level", 1);

  public static boolean isEnabled(int level) {
    return level <= LEVEL;
  }

  public static void log(int level, String msg) {
    log(null, level, msg, null);
  }

  public static void log(int level, String msg, Throwable t) {
    log(null, level, msg, t);
  }

  public static void log(Object source, int level, String msg) {
    log(source, level, msg, null);
  }

  public static void log(Object source, int level, String msg, Throwable t) {
    if (!isEnabled(level)) {
      return;
    }
    String name = level == 0 ? "ERROR" : level == 1 ? "WARN" : level == 2 ? "INFO" : level == 3 ? "DEBUG" : "PXLET";
    System.err.println(name + " " + msg);
    if (t != null) {
      t.printStackTrace();
    }
  }
}
