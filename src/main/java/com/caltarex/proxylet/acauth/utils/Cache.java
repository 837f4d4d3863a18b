/*
 * Wraps one FastCache handle shared by all instances and applies every list, get, put and remove
 * to this instance's dbid. The handle is created lazily by the first Cache(int) call using
 * double-checked locking, so instances with different ids still share one connection. String keys
 * and values are turned into bytes with the platform default charset. Most failures are printed
 * and reported as null or false, while put raises IOException.
 */
package com.caltarex.proxylet.acauth.utils;

import alcatel.tess.hometop.gateways.utils.Recyclable;

import com.caltarex.dbase.api.DbaseException;
import com.caltarex.dbase.api.FastCache;
import com.caltarex.dbase.api.FastCacheException;
import com.caltarex.proxylet.ac.interfaces.ACConstants;

import java.io.IOException;
import java.util.Vector;

public class Cache implements Recyclable {
  protected int dbid;
  /**
   * Lifetime passed to update by ObjectCache.putObject; Cache.put itself passes 0 instead.
   */
  protected int maxPersLife = 100;
  /**
   * Volatile so that a thread reading fc outside the lock sees a fully built FastCache, which the
   * double-checked creation in Cache(int) relies on.
   */
  protected static volatile FastCache fc = null;

  public Cache(int id) throws Exception {
    dbid = id;
    // The second null check inside the lock stops two threads that both passed the first check
    // from each creating a FastCache.
    if (fc == null) {
      synchronized (Cache.class) {
        if (fc == null) {
          fc = new FastCache();
        }
      }
    }
  }

  /**
   * Only records the id, and gwAddress and gwPort are not read; fc stays as it is, so calls on
   * this instance need a Cache(int) to have created the shared handle first.
   */
  public Cache(String gwAddress, int gwPort, int id) throws Exception {
    dbid = id;
  }

  public void recycled() {
  }

  public boolean isValid() {
    return true;
  }

  /**
   * Lists the keys of the cache entries selected by the given search key.
   * 
   * @param prefix search key, or null
   * @return keys of found entries, or null on error
   */
  public Vector list(String prefix) {
    try {
      byte[] searched = null;
      if (prefix != null)
        searched = prefix.getBytes();

      // A null prefix passes a null search key to listSetup. A count of zero returns an empty
      // Vector, which callers can tell apart from the null returned on error.
      int nbfound = fc.listSetup(dbid, searched, false);
      if (nbfound == 0)
        return new Vector();

      Vector ent = new Vector();
      // TODO : Qu'est-ce qui est recommandé : soit tout récupérer sans mettre en arg. le nb d'éléments voulus soit
      // soit autant de fois que d'entries ?
      Vector allEntries = fc.listEntries(0);

      // Only the key of each entry returned by listEntries(0) is kept.
      for (int i = 0; i < allEntries.size(); i++) {
        ent.add(((FastCache.Entry) allEntries.elementAt(i)).getKey());
      }
      return ent;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public byte[] get(String key) {
    try {
      // Only FastCacheException is caught, so a null key throws NullPointerException to the
      // caller.
      return fc.get(dbid, key.getBytes());
    } catch (FastCacheException e) {
      e.printStackTrace();
    }
    return null;
  }

  public byte[] get(byte[] key) {
    try {
      return fc.get(dbid, key);
    } catch (FastCacheException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void put(String key, String value) throws IOException {
    try {
      fc.update(dbid, key.getBytes(), value.getBytes(), 0, true);
    } catch (FastCacheException e) {
      e.printStackTrace();
      throw new IOException("Could not put key-value (" + key + "-" + value + ") in the db: " + e.getMessage());
    }
  }

  public boolean remove(String agentID) {
    try {
      // Any FastCacheException makes this return false, including one raised for an absent key.
      fc.remove(dbid, agentID.getBytes());
      return true;
    } catch (FastCacheException e) {
      e.printStackTrace();
    }
    return false;
  }

  public boolean remove(byte[] key) {
    try {
      fc.remove(dbid, key);
      return true;
    } catch (FastCacheException e) {
      e.printStackTrace();
    }
    return false;
  }

  public void connect() throws DbaseException {
  }

  public void disconnect() {
  }

  public boolean checkLink() {
    try {
      // Any exception from ping, not just FastCacheException, reports the link as down.
      fc.ping();
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Demo that builds a Cache on the access-control auth config table and stores "myKey" to
   * "myValue" through put.
   */
  public static void main(String[] args) {
    Cache dl = null;
    try {
      dl = new Cache(ACConstants.DB_AC_AUTH_CONFIG_ID);
    } catch (Exception e) {
      System.err.println("Cannot connect to the database");
      return;
    }

    String key = "myKey";
    String value = "myValue";

    try {
      dl.put(key, value);
      System.out.println("value added");
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

}
