// Stand-in for the platform tracer's file handler: plain lines appended to a file under the log
// folder (TracerManager.getLogDir()), opened on first use.
package alcatel.tess.hometop.gateways.tracer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileHandler extends Handler {

  private final File relativePath;
  private Writer out;

  public FileHandler(String name, String relativePath) {
    super(name);
    this.relativePath = new File(relativePath);
  }

  public File getRelativePath() {
    return relativePath;
  }

  private File getFile() {
    return new File(TracerManager.getLogDir(), relativePath.getPath());
  }

  public synchronized boolean publish(String line) {
    try {
      if (out == null) {
        getFile().getParentFile().mkdirs();
        out = new FileWriter(getFile(), true);
      }
      out.write(line);
      out.write('\n');
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public synchronized void flush() {
    try {
      if (out != null) {
        out.flush();
      }
    } catch (IOException e) {
      // nothing to flush to
    }
  }

  /** Empties the file. */
  public synchronized void clear() {
    close();
    try {
      if (getFile().isFile()) {
        new FileWriter(getFile(), false).close();
      }
    } catch (IOException e) {
      // left as it is
    }
  }

  public synchronized void close() {
    try {
      if (out != null) {
        out.close();
      }
    } catch (IOException e) {
      // already closed
    }
    out = null;
  }
}
