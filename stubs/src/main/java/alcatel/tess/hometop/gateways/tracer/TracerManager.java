// Stand-in for the platform's tracer registry: the default tracer, a tracer per thread, named
// tracers and handlers. A SyslogHandler is registered from the start; log files go under
// target/logs unless the setting tracer.log.dir names another folder. The default tracer logs
// at the level of the system property tracer.level (default INFO) until it is told another.
package alcatel.tess.hometop.gateways.tracer;

import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TracerManager {

  private static final String[] LEVELS = { "EMERG", "ALERT", "CRIT", "ERR", "WARN", "NOTICE", "INFO", "DEBUG" };
  private static final Map<String, Tracer> tracers = new ConcurrentHashMap<String, Tracer>();
  private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
  /** Every handler made, in use or not, for clear and flush. */
  static final Set<Handler> created = ConcurrentHashMap.newKeySet();
  private static final ThreadLocal<Tracer> threadTracer = new ThreadLocal<Tracer>();
  private static final Tracer defaultTracer = new TracerImpl("default");
  private static String applInstance = "default";
  private static File logDir = new File("target/logs");

  static {
    Handler syslog = new SyslogHandler("syslog");
    addHandler(syslog);
    defaultTracer.setHandlers(new Handler[] { syslog }, false);
    int level = java.util.Arrays.asList(LEVELS).indexOf(System.getProperty("tracer.level", "INFO").toUpperCase());
    defaultTracer.setLevel(level < 0 ? Tracer.LEVEL_INFO : level);
  }

  public static void init(Config config, String instance) {
    applInstance = instance;
    logDir = new File(config.getString("tracer.log.dir", "target/logs"));
  }

  public static String getApplInstance() {
    return applInstance;
  }

  public static File getLogDir() {
    return logDir;
  }

  public static Tracer getTracer() {
    return defaultTracer;
  }

  public static Tracer getTracer(String name) {
    return tracers.get(name);
  }

  public static void addTracer(Tracer tracer) {
    tracers.put(tracer.getName(), tracer);
  }

  /** The tracer set for this thread, or the default one. */
  public static Tracer getThreadTracer() {
    Tracer t = threadTracer.get();
    return t == null ? defaultTracer : t;
  }

  public static void setThreadTracer(Tracer tracer) {
    threadTracer.set(tracer);
  }

  public static void addHandler(Handler handler) {
    handlers.put(handler.getName(), handler);
  }

  public static Handler getHandler(String name) {
    return handlers.get(name);
  }

  public static Handler getHandler(Class type) {
    for (Handler h : handlers.values()) {
      if (type.isInstance(h)) {
        return h;
      }
    }
    return null;
  }

  public static int getLevel(String name) throws ConfigException {
    for (int i = 0; i < LEVELS.length; i++) {
      if (LEVELS[i].equalsIgnoreCase(name.trim())) {
        return i;
      }
    }
    throw new ConfigException("Invalid log level: " + name);
  }

  public static String getLevel(int level) {
    return level >= 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level);
  }

  /** Empties every handler's log. */
  public static void clear() {
    for (Handler h : created) {
      h.clear();
    }
  }

  public static void flush() {
    for (Handler h : created) {
      h.flush();
    }
  }
}
