/*
 * Starts the asynchronous scheduler with default settings and schedules one event whose listener
 * records its thread name, data and type into a one-slot queue. The test waits for that record and
 * checks that it came from a reader thread, then stops the scheduler and polls until no reader
 * thread is alive. readers() counts the live threads by their name prefix.
 */
package com.caltarex.proxylet.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alcatel.tess.hometop.gateways.utils.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AsynchronousEventSchedulerTest {

	@Test
	public void deliversEventsOnReaderThreadsUntilStopped() throws Exception {
		AsynchronousEventScheduler.init(new Config());
		// Capacity 1 is enough for the single event; a second add would throw
		// IllegalStateException.
		final BlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
		AsynchronousEventScheduler.schedule(new AsynchronousEvent(new AsynchronousEventListener() {
			public void asynchronousEvent(Object data, int type) {
				got.add(Thread.currentThread().getName() + " " + data + " " + type);
			}
		}, "payload", 7));
		// poll waits up to 10 seconds; the name must be AsynchronousThread-1, -2 or -3 and the
		// data and type must arrive unchanged.
		assertTrue(got.poll(10, TimeUnit.SECONDS).matches("AsynchronousThread-[123] payload 7"));

		AsynchronousEventScheduler.stop();
		// Polls up to 100 times at 100 ms, about 10 seconds, for the readers to end after stop.
		for (int i = 0; i < 100 && readers() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, readers());
	}

	/**
	 * Scans every thread in the JVM, so any live thread with this name prefix is counted,
	 * whichever scheduler started it.
	 */
	private static int readers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("AsynchronousThread-") && t.isAlive())
				n++;
		return n;
	}
}
