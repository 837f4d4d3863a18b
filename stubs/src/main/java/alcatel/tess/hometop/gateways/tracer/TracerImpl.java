// Stand-in for the platform's tracer implementation: one plain line a message.
package alcatel.tess.hometop.gateways.tracer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TracerImpl implements Tracer {

  private final String name;
  private volatile int level = LEVEL_INFO;
  private volatile Handler[] handlers = new Handler[0];
  private volatile boolean all;

  public TracerImpl(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public boolean isEnabled(int level) {
    return level <= this.level;
  }

  public Handler[] getHandlers() {
    return handlers;
  }

  public void setHandlers(Handler[] handlers, boolean all) {
    this.handlers = handlers;
    this.all = all;
  }

  private void log(int lvl, String msg, Throwable t) {
    if (!isEnabled(lvl)) {
      return;
    }
    StringBuilder line = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
    line.append(' ').append(TracerManager.getLevel(lvl)).append(' ').append(name).append(": ").append(msg);
    if (t != null) {
      StringWriter sw = new StringWriter();
      t.printStackTrace(new PrintWriter(sw));
      line.append('\n').append(sw.toString().trim());
    }
    for (Handler h : handlers) {
      if (h.publish(line.toString()) && !all) {
        return;
      }
    }
  }

  public void logDebug(String msg) {
    log(LEVEL_DEBUG, msg, null);
  }

  public void logDebug(String msg, Throwable t) {
    log(LEVEL_DEBUG, msg, t);
  }

  public void logInfo(String msg) {
    log(LEVEL_INFO, msg, null);
  }

  public void logNotice(String msg) {
    log(LEVEL_NOTICE, msg, null);
  }

  public void logWarn(String msg) {
    log(LEVEL_WARN, msg, null);
  }

  public void logWarn(String msg, Throwable t) {
    log(LEVEL_WARN, msg, t);
  }

  public void logErr(String msg) {
    log(LEVEL_ERR, msg, null);
  }

  public void logErr(String msg, Throwable t) {
    log(LEVEL_ERR, msg, t);
  }
}
