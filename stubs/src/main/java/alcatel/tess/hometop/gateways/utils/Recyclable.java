// Stand-in for the gateway utilities' poolable object.
package alcatel.tess.hometop.gateways.utils;

public interface Recyclable {

  /** Called when the object goes back to its pool. */
  void recycled();

  /** False when the pool must drop the object. */
  boolean isValid();
}
