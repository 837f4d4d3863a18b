// Stand-in for the gateway utilities' blocking queue.
package alcatel.tess.hometop.gateways.concurrent;

public interface QueueIF {

  void put(Object o) throws InterruptedException;

  /** Blocks until an element is there. */
  Object take() throws InterruptedException;

  /** Waits at most timeout ms; null when nothing came. */
  Object poll(long timeout) throws InterruptedException;

  int size();
}
