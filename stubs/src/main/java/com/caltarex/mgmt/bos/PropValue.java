// Stand-in for the admin server's management property: a store entry of table 4 whose key is
// "<module>/<name>" and whose value is the property's text.
package com.caltarex.mgmt.bos;

public class PropValue {

  private final String module;
  private final String name;
  private final Object value;

  public PropValue(byte[] key, byte[] value) {
    String k = new String(key);
    int slash = k.indexOf('/');
    this.module = slash < 0 ? "" : k.substring(0, slash);
    this.name = k.substring(slash + 1);
    this.value = value == null ? null : new String(value);
  }

  public String getModule() {
    return module;
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }
}
