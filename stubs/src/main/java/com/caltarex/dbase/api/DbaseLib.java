// Stand-in for the dbase store's table API: one table of the store FastCache keeps.
package com.caltarex.dbase.api;

import java.util.Vector;

public class DbaseLib {

  private final int db;
  private final FastCache cache = new FastCache();
  private boolean connected;

  public DbaseLib(int db) {
    this.db = db;
  }

  public boolean isConnected() {
    return connected;
  }

  /** The store is a folder on this machine: any address reaches it. */
  public void connect(String host, int port) throws DbaseException {
    connected = true;
  }

  public byte[] get(byte[] key) throws DbaseException {
    try {
      return cache.get(db, key);
    } catch (FastCacheException e) {
      throw new DbaseException(e.getCode(), e.getMessage());
    }
  }

  public void put(byte[] key, byte[] value, int lifetime) throws DbaseException {
    try {
      cache.put(db, key, value, lifetime);
    } catch (FastCacheException e) {
      throw new DbaseException(e.getCode(), e.getMessage());
    }
  }

  public void update(byte[] key, byte[] value) throws DbaseException {
    try {
      cache.update(db, key, value, 0, false);
    } catch (FastCacheException e) {
      throw new DbaseException(e.getCode(), e.getMessage());
    }
  }

  /** The keys that start with prefix (null: all). */
  public Vector list(byte[] prefix) throws DbaseException {
    cache.listSetup(db, prefix, false);
    Vector keys = new Vector();
    for (Object e : cache.listEntries(0)) {
      keys.add(((FastCache.Entry) e).getKey());
    }
    return keys;
  }
}
