// Stand-in for the platform's tracer: a named log with a level and output handlers.
package alcatel.tess.hometop.gateways.tracer;

public interface Tracer {

  int LEVEL_ERR = 3;
  int LEVEL_WARN = 4;
  int LEVEL_NOTICE = 5;
  int LEVEL_INFO = 6;
  int LEVEL_DEBUG = 7;

  String getName();

  void setLevel(int level);

  boolean isEnabled(int level);

  Handler[] getHandlers();

  /** With all set, each line goes to every handler; otherwise to the first that takes it. */
  void setHandlers(Handler[] handlers, boolean all);

  void logDebug(String msg);

  void logDebug(String msg, Throwable t);

  void logInfo(String msg);

  void logNotice(String msg);

  void logWarn(String msg);

  void logWarn(String msg, Throwable t);

  void logErr(String msg);

  void logErr(String msg, Throwable t);
}
