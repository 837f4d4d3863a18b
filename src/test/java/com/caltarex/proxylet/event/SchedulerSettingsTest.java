/*
 * Checks that the scheduler's init reads the queue type, size and reader count from Config. An
 * unknown type is refused with ConfigException. A buffer of size 2 with no readers then fills up,
 * and a third schedule call made from another thread blocks until a slot frees.
 */
package com.caltarex.proxylet.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import org.junit.Test;

public class SchedulerSettingsTest {

	@Test
	public void takesTheQueueTypeSizeAndReadersFromTheSettings() throws Exception {
		Config cfg = new Config();
		cfg.setProperty("pxlet.container.Qtype", "ring");
		try {
			AsynchronousEventScheduler.init(cfg);
			fail();
		} catch (ConfigException e) {
		}
		cfg.setProperty("pxlet.container.Qtype", "buffer");
		cfg.setProperty("pxlet.container.Qsize", "2");
		// With 0 readers nothing drains the queue, so both events stay queued and getQueueSize
		// reports 2.
		cfg.setProperty("pxlet.container.Qreaders", "0");
		AsynchronousEventScheduler.init(cfg);
		for (int i = 0; i < 2; i++)
			AsynchronousEventScheduler.schedule(new AsynchronousEvent(null, null, i));
		assertEquals(2, AsynchronousEventScheduler.getQueueSize());
		// The third call runs on its own thread so that its blocking does not stop the test
		// thread.
		Thread third = new Thread() {
			public void run() {
				AsynchronousEventScheduler.schedule(new AsynchronousEvent(null, null, 3));
			}
		};
		third.start();
		// join returns after at most 500 ms while the thread is still blocked inside schedule.
		third.join(500);
		// a full queue holds the caller back
		assertEquals(Thread.State.WAITING, third.getState());
		assertEquals(2, AsynchronousEventScheduler.getQueueSize());
	}
}
