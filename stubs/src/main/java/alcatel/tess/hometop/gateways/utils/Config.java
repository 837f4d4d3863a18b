// Stand-in for the gateway utilities' Config: properties with typed getters, listeners by key
// pattern, and resources read from the class path.
package alcatel.tess.hometop.gateways.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class Config {

  private final Properties props = new Properties();
  private final List<Object[]> listeners = new ArrayList<Object[]>();
  private String name;

  public Config() {
    this.name = "config";
  }

  /** Loads a properties file: from disk when it exists there, else from the class path. */
  public Config(String file) throws ConfigException {
    this.name = file;
    try (InputStream in = new File(file).isFile() ? new FileInputStream(file) : getResourceAsStream(file)) {
      props.load(in);
    } catch (IOException e) {
      throw new ConfigException("Cannot load " + file, e);
    }
  }

  public String getName() {
    return name;
  }

  protected void setName(String name) {
    this.name = name;
  }

  public String getString(String key) throws ConfigException {
    String value = props.getProperty(key);
    if (value == null) {
      throw new ConfigException(name, key, "missing property");
    }
    return value.trim();
  }

  public String getString(String key, String def) {
    String value = props.getProperty(key);
    return value == null ? def : value.trim();
  }

  public int getInt(String key) throws ConfigException {
    return toInt(key, getString(key));
  }

  public int getInt(String key, int def) throws ConfigException {
    String value = getString(key, null);
    return value == null ? def : toInt(key, value);
  }

  private int toInt(String key, String value) throws ConfigException {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new ConfigException(name, key, "not a number: " + value);
    }
  }

  public boolean getBoolean(String key) throws ConfigException {
    return Boolean.parseBoolean(getString(key));
  }

  public void setProperty(String key, String value) {
    props.setProperty(key, value);
  }

  public void removeProperty(String key) {
    props.remove(key);
  }

  public Enumeration getKeys() {
    return props.propertyNames();
  }

  /** The pattern is a key, or a prefix ending with '*'. */
  public void registerListener(ConfigListener listener, String pattern) {
    synchronized (listeners) {
      listeners.add(new Object[] { listener, pattern });
    }
  }

  /** Tells each listener the changed keys that match its pattern. */
  protected void fireChanged(String[] keys) throws ConfigException {
    List<Object[]> copy;
    synchronized (listeners) {
      copy = new ArrayList<Object[]>(listeners);
    }
    for (Object[] l : copy) {
      String pattern = (String) l[1];
      List<String> matched = new ArrayList<String>();
      for (String key : keys) {
        if (pattern.endsWith("*") ? key.startsWith(pattern.substring(0, pattern.length() - 1)) : key.equals(pattern)) {
          matched.add(key);
        }
      }
      if (!matched.isEmpty()) {
        ((ConfigListener) l[0]).propertyChanged(this, matched.toArray(new String[0]));
      }
    }
  }

  /** Reads a class path resource; a leading '/' is ignored. */
  public static InputStream getResourceAsStream(String path) throws FileNotFoundException {
    String p = path.startsWith("/") ? path.substring(1) : path;
    InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(p);
    if (in == null) {
      in = Config.class.getClassLoader().getResourceAsStream(p);
    }
    if (in == null) {
      throw new FileNotFoundException("Resource not found: " + path);
    }
    return in;
  }
}
