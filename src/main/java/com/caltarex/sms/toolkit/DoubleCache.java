package com.caltarex.sms.toolkit;

import java.util.HashMap;

/**
 * Objects are firstly put in a first level cache. Then periodically the first
 * level cache will be promoted in the second level cache. This way objects
 * that are not used are get out of the cache (GC). The double level permit to
 * store the objects few times more than the clean frequency. If for some reason
 * you want to be sure that objects are not removed from the cache unless you
 * want it, set clean frequency to a high value.
 * If you set refresh to true then an item that is get is then put in the first
 * level cache, giving more lifetime to the used items
 */
public class DoubleCache extends Thread {
  
  protected volatile boolean running = false;
  /**
   * Milliseconds, overwritten by the constructor. An entry lasts one to two periods after its last
   * put, which is 20 to 40 minutes at 1200000.
   */
  protected long cleanFreq = 1200 * 1000L; // default 20 min
  protected HashMap firstLevelCache = new HashMap();
  protected HashMap secondLevelCache = new HashMap();
  protected boolean refreshCache;
  
  public DoubleCache(long cleanFreq, String name, boolean refreshCache) {
    setName(name);
    this.cleanFreq = cleanFreq;
    this.refreshCache = refreshCache;
  }

  /**
   * puts an object in the cache
   */
  public synchronized void put(Object key, Object value) {
    firstLevelCache.put(key, value);
  }

  /**
   * returns the object from the cache
   */    
  public synchronized Object get(Object key) {
    Object ret = firstLevelCache.get(key);
    if (ret == null) {
      ret = secondLevelCache.get(key);
      if (refreshCache) {
        // This copies a second-level hit back into the first level so it survives the next
        // promotion.
        firstLevelCache.put(key, ret);
      }
    }
    return ret;
  }

  /**
   * removes an object from the cache
   */  
  public synchronized Object remove(Object key) {
    Object ret = firstLevelCache.remove(key);
    if (ret == null) {
      ret = secondLevelCache.remove(key);
    } else {
      // The same key can sit in both levels after a refresh or a re-put, so both levels are
      // cleared.
      secondLevelCache.remove(key);
    }
    return ret;
  }

  /**
   * stops the thread
   */
  public void stopCleaning() {
    // run checks this flag only after its current sleep ends.
    running = false;
  }

  /**
   * The clean process is periodic
   */
  public void run() {
    running = true;
    // Each pass drops the old second level, demotes the first level and starts an empty first
    // level.
    while (running) {
      synchronized(this) {
        secondLevelCache = firstLevelCache;
        firstLevelCache = new HashMap();
      }
      try {
        // An interrupted sleep is printed and the loop carries on.
        Thread.sleep(cleanFreq);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }

}
