package com.caltarex.proxylet.acauth.utils;

import java.io.Serializable;

public class ObjectPair implements Serializable {
  private Object key = null;
  private Object value = null;
  
  /**
   * Class constructor
   * 
   * @param key key of the pair
   * @param value value of the pair
   */
  public ObjectPair(Object key, Object value) {
    this.key = key ;
    this.value = value ;
  }

  /**
   * Gets the pair key
   * 
   * @return the pair key
   */
  public Object getKey() {
    return key;
  }
  
  /**
   * Gets the pair value
   * 
   * @return the pair value
   */
  public Object getValue() {
    return value;
  }
  
}
