package com.caltarex.proxylet.event;

import alcatel.tess.hometop.gateways.concurrent.QueueFactory;
import alcatel.tess.hometop.gateways.concurrent.QueueIF;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

/**
 * <P>
 * This class is here to manage asynchronous events.
 * </p>
 */
public class AsynchronousEventScheduler {

  private static Reader[] readers;
  private static final int TIMEOUT = 3000;
  private static final String QUEUE_TYPE_DEF = "buffer";
  private static final int QUEUE_SIZE_DEF = 1024;
  private static final int READERS_DEF = 3;

  private AsynchronousEventScheduler() {
    // Utility class
  }

  private static QueueIF queue;

  /**
   * Initializes the scheduler
   * 
   * @param config
   * @throws ConfigException
   */
  public static void init(Config config) throws ConfigException {
    // Only the first init creates the queue. Later calls return at once and change nothing.
    synchronized (AsynchronousEventScheduler.class) {
      if (queue != null)
        return;

      // Defaults are a "buffer" queue of 1024 entries and 3 readers.
      queue = QueueFactory.create(config.getString("pxlet.container.Qtype", QUEUE_TYPE_DEF), config.getInt("pxlet.container.Qsize", QUEUE_SIZE_DEF));
    }
    if (readers != null) {
      for (int i = 0; i < readers.length; i++)
        readers[i].die(false);
    }
    readers = new Reader[config.getInt("pxlet.container.Qreaders", READERS_DEF)];
    for (int i = 0; i < readers.length; i++) {
      // Readers are numbered from 1, giving names AsynchronousThread-1 to AsynchronousThread-N.
      readers[i] = new Reader(queue, i + 1);
      readers[i].start();
    }
  }

  /**
   * Stops the scheduler
   */
  public static void stop() {
    if (readers == null)
      return;
    for (int i = 0; i < readers.length; i++) {
      readers[i].die(true);
    }
  }

  /**
   * Returns the asynchronous events queue size
   * 
   * @return The asynchronous events queue size
   */
  public static int getQueueSize() {
    // init must have run first, since queue stays null until then.
    return queue.size();
  }

  /**
   * <P>
   * Schedules an asynchronous event. The scheduler puts the event in the
   * queue, where it waits for a reader to read it.
   * </P>
   * 
   * @param event
   *          The event to schedule.
   */
  public static void schedule(final AsynchronousEvent event) {
    // Captured on the calling thread so the listener later logs through the same tracer.
    event.tracer = TracerManager.getThreadTracer();
    // A listener that schedules from inside a reader hands the put to a new thread. This way the
    // reader does not wait on the queue it is draining.
    if (Thread.currentThread() instanceof Reader) {
      // a reader thread does not put into the queue itself: hand over to a new thread
      (new Thread(new Runnable() {
        public void run() {
          TracerManager.setThreadTracer(event.tracer);
          schedule(event);
        }
      })).start();
    } else {
      try {
        queue.put(event);
      } catch (Exception e) {
        event.tracer.logWarn("Exception while scheduling an asynchronous event (" + event + ")", e);
      }
    }
  }

  private static class Reader extends Thread {

    private QueueIF queue;
    private boolean alive = false;
    private boolean finish = false;

    private Reader(QueueIF qp, int index) {
      queue = qp;
      setName("AsynchronousThread-" + index);
    }

    /**
     * The interrupt wakes a reader blocked in take. With finish true, pending events are drained
     * after the loop; with false, they are left in the queue.
     */
    private void die(boolean finish) {
      alive = false;
      this.finish = finish;
      interrupt();
    }

    public void run() {
      AsynchronousEvent event = null;
      alive = true;
      finish = false;
      while (alive) {
        try {
          // take blocks until there is an event in the pool
          event = (AsynchronousEvent) queue.take();
        } catch (InterruptedException ie) {
          // normally die should have been called
          break;
        }
        // Each event is isolated so that a failing listener does not stop the reader.
        try {
          event.execute();
        } catch (Throwable t) {
          event.tracer.logWarn("Exception while executing an asynchronous event", t);
        }
      }
      if (finish) {
        // if there is some pending events
        // process them, waiting at most TIMEOUT ms for each
        try {
          // Clears the interrupt set by die, so the polls below can wait normally.
          Thread.interrupted();
          // Drains until the queue stays empty for TIMEOUT (3000 ms).
          while ((event = (AsynchronousEvent) queue.poll(TIMEOUT)) != null) {
            try {
              event.execute();
            } catch (Throwable t) {
              event.tracer.logWarn("Exception while executing an asynchronous event", t);
            }
          }
        } catch (InterruptedException ie) {
          // normally die should have been called
        } catch (Throwable t) {
          event.tracer.logWarn("Exception while polling the asynchronous events queue", t);
        }
      }
    }
  }
}
