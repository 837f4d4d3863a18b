// Stand-in for the gateway utilities' object pool: builds instances (from a class or a factory),
// reuses released ones, drops those no longer valid and calls recycled() on release.
package alcatel.tess.hometop.gateways.utils;

import java.util.ArrayDeque;

public class ObjectPool {

  private final Class type;
  private final ObjectPoolFactory factory;
  private final ArrayDeque<Object> free = new ArrayDeque<Object>();

  public ObjectPool(Class type) {
    this.type = type;
    this.factory = null;
  }

  public ObjectPool(ObjectPoolFactory factory) {
    this.type = null;
    this.factory = factory;
  }

  public synchronized Object acquire() {
    while (!free.isEmpty()) {
      Object o = free.pop();
      if (!(o instanceof Recyclable) || ((Recyclable) o).isValid()) {
        return o;
      }
    }
    if (factory != null) {
      return factory.newInstance();
    }
    try {
      return type.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new RuntimeException("Cannot create a " + type.getName() + ": " + e, e);
    }
  }

  public synchronized void release(Object o) {
    if (o instanceof Recyclable) {
      ((Recyclable) o).recycled();
    }
    free.push(o);
  }
}
