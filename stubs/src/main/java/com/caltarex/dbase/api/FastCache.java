// Stand-in for the dbase store. FastCache and DbaseLib share ONE store, kept in a folder (system
// property dbase.dir, default target/dbase): a sub-folder per table id, a file per key (named by
// the URL-encoded key, holding the value), so that several processes share it. Entries do not
// expire. Table 4, the admin server's management properties, is filled from the management
// settings file (management.properties, keys "<module>/<name>") while it is empty.
// getEvent() polls the watched table: event 2 is a key written, 3 a key removed.
package com.caltarex.dbase.api;

import alcatel.tess.hometop.gateways.utils.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class FastCache {

  public static final int NOT_FOUND = -7;
  public static final int EXISTS = -14;
  public static final int EVENT_WRITTEN = 2;
  public static final int EVENT_REMOVED = 3;

  private Vector list = new Vector();
  private int listenDb = -1;
  private int listenEvent;
  private byte[] listenPrefix;
  private Map<String, Object> seen;

  public static class Entry {
    private final byte[] key;
    private final byte[] value;
    private final int event;

    Entry(byte[] key, byte[] value, int event) {
      this.key = key;
      this.value = value;
      this.event = event;
    }

    public byte[] getKey() {
      return key;
    }

    public byte[] getValue() {
      return value;
    }

    public int getEvent() {
      return event;
    }
  }

  static File table(int db) {
    File dir = new File(System.getProperty("dbase.dir", "target/dbase"), String.valueOf(db));
    dir.mkdirs();
    if (db == 4 && dir.list().length == 0) {
      Properties p = new Properties();
      try (InputStream in = Config.getResourceAsStream("management.properties")) {
        p.load(in);
        for (String k : p.stringPropertyNames()) {
          write(dir, k.getBytes(), p.getProperty(k).trim().getBytes());
        }
      } catch (IOException e) {
        // no settings to fill it with
      }
    }
    return dir;
  }

  private static File file(File table, byte[] key) {
    try {
      return new File(table, URLEncoder.encode(new String(key, "ISO-8859-1"), "ISO-8859-1"));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] key(File f) {
    try {
      return URLDecoder.decode(f.getName(), "ISO-8859-1").getBytes("ISO-8859-1");
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Written to a new file, then moved in place, so readers never see half a value. */
  private static void write(File table, byte[] key, byte[] value) throws IOException {
    File tmp = File.createTempFile(".write", null, table);
    Files.write(tmp.toPath(), value);
    Files.move(tmp.toPath(), file(table, key).toPath(), StandardCopyOption.REPLACE_EXISTING,
        StandardCopyOption.ATOMIC_MOVE);
  }

  private static boolean startsWith(byte[] key, byte[] prefix) {
    return prefix == null
        || (key.length >= prefix.length && Arrays.equals(Arrays.copyOf(key, prefix.length), prefix));
  }

  private static File[] files(File table) {
    File[] all = table.listFiles((d, name) -> !name.startsWith(".write"));
    Arrays.sort(all);
    return all;
  }

  public byte[] get(int db, byte[] key) throws FastCacheException {
    try {
      return Files.readAllBytes(file(table(db), key).toPath());
    } catch (IOException e) {
      throw new FastCacheException(NOT_FOUND, "No such key: " + new String(key));
    }
  }

  public void put(int db, byte[] key, byte[] value, int lifetime) throws FastCacheException {
    if (file(table(db), key).exists()) {
      throw new FastCacheException(EXISTS, "Key exists: " + new String(key));
    }
    update(db, key, value, lifetime, true);
  }

  public void update(int db, byte[] key, byte[] value, int lifetime, boolean create) throws FastCacheException {
    File table = table(db);
    if (!create && !file(table, key).exists()) {
      throw new FastCacheException(NOT_FOUND, "No such key: " + new String(key));
    }
    try {
      write(table, key, value);
    } catch (IOException e) {
      throw new FastCacheException(-1, "Cannot write " + new String(key) + ": " + e);
    }
  }

  public void remove(int db, byte[] key) throws FastCacheException {
    if (!file(table(db), key).delete()) {
      throw new FastCacheException(NOT_FOUND, "No such key: " + new String(key));
    }
  }

  /** Sets up the list of the entries whose key starts with prefix; returns how many. */
  public int listSetup(int db, byte[] prefix, boolean withValues) {
    list = new Vector();
    for (File f : files(table(db))) {
      byte[] k = key(f);
      if (startsWith(k, prefix)) {
        try {
          list.add(new Entry(k, withValues ? Files.readAllBytes(f.toPath()) : null, 0));
        } catch (IOException e) {
          // removed meanwhile
        }
      }
    }
    return list.size();
  }

  /** The next n entries of the list set up (0: all of them). */
  public Vector listEntries(int n) {
    int count = n <= 0 || n > list.size() ? list.size() : n;
    Vector res = new Vector(list.subList(0, count));
    list.subList(0, count).clear();
    return res;
  }

  public void ping() {
  }

  public void disconnect() {
  }

  public void setListenCriteria(int db, int event, byte[] prefix) {
    listenDb = db;
    listenEvent = event;
    listenPrefix = prefix;
  }

  public void activateListener() {
    seen = snapshot();
  }

  private Map<String, Object> snapshot() {
    Map<String, Object> m = new HashMap<String, Object>();
    for (File f : files(table(listenDb))) {
      try {
        BasicFileAttributes a = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
        m.put(f.getName(), Arrays.asList(a.fileKey(), a.lastModifiedTime(), a.size()));
      } catch (IOException e) {
        // removed meanwhile
      }
    }
    return m;
  }

  /** Blocks until a key of the watched table and prefix is written or removed; one change a call. */
  public Entry getEvent() throws InterruptedException {
    while (true) {
      Map<String, Object> now = snapshot();
      for (Map.Entry<String, Object> e : now.entrySet()) {
        if (!e.getValue().equals(seen.put(e.getKey(), e.getValue()))) {
          Entry ev = event(new File(table(listenDb), e.getKey()), EVENT_WRITTEN);
          if (ev != null) {
            return ev;
          }
        }
      }
      for (String name : new ArrayList<String>(seen.keySet())) {
        if (!now.containsKey(name)) {
          seen.remove(name);
          Entry ev = event(new File(table(listenDb), name), EVENT_REMOVED);
          if (ev != null) {
            return ev;
          }
        }
      }
      Thread.sleep(200);
    }
  }

  private Entry event(File f, int event) {
    byte[] k = key(f);
    if (event != listenEvent || !startsWith(k, listenPrefix)) {
      return null;
    }
    byte[] v = null;
    try {
      v = event == EVENT_WRITTEN ? Files.readAllBytes(f.toPath()) : null;
    } catch (IOException e) {
      // removed meanwhile
    }
    return new Entry(k, v, event);
  }
}
