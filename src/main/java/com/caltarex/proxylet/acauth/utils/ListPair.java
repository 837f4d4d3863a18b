package com.caltarex.proxylet.acauth.utils;

import java.io.Serializable;
import java.util.List;

public class ListPair implements Serializable {
  private List key = null;
  private List value = null;
  
  /**
   * Class constructor
   * 
   * @param key key of the pair
   * @param value value of the pair
   */
  public ListPair(List key, List value) {
    this.key = key ;
    this.value = value ;
  }

  /**
   * Gets the pair key
   * 
   * @return the pair key
   */
  public List getKey() {
    return key;
  }
  
  /**
   * Gets the pair value
   * 
   * @return the pair value
   */
  public List getValue() {
    return value;
  }
  
}
