// Stand-in for the gateway utilities' queue factory. The one queue type it knows is "buffer", a
// bounded FIFO.
package alcatel.tess.hometop.gateways.concurrent;

import alcatel.tess.hometop.gateways.utils.ConfigException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class QueueFactory {

  public static QueueIF create(String type, int size) throws ConfigException {
    if (!"buffer".equals(type)) {
      throw new ConfigException("Unknown queue type: " + type);
    }
    if (size <= 0) {
      throw new ConfigException("Invalid queue size: " + size);
    }
    final BlockingQueue<Object> q = new ArrayBlockingQueue<Object>(size);
    return new QueueIF() {
      public void put(Object o) throws InterruptedException {
        q.put(o);
      }

      public Object take() throws InterruptedException {
        return q.take();
      }

      public Object poll(long timeout) throws InterruptedException {
        return q.poll(timeout, TimeUnit.MILLISECONDS);
      }

      public int size() {
        return q.size();
      }
    };
  }
}
