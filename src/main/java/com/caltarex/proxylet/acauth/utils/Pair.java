package com.caltarex.proxylet.acauth.utils;

import java.io.Serializable;

public class Pair implements Serializable {
  private String key = null;
  private String value = null;
  
  /**
   * Class constructor
   * 
   * @param key key of the pair
   * @param value value of the pair
   */
  public Pair(String key, String value) {
    this.key = key ;
    this.value = value ;
  }

  /**
   * Gets the pair key
   * 
   * @return the pair key
   */
  public String getKey() {
    return key;
  }
  
  /**
   * Gets the pair value
   * 
   * @return the pair value
   */
  public String getValue() {
    return value;
  }
  
}
