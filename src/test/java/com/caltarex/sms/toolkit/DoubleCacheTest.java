/*
 * Checks DoubleCache timing with a 400 ms period, with DoubleCache run as a thread. The plain
 * cache still gives the value about 600 ms after the put but not about 1000 ms after. The cache
 * built with true keeps the value its reads touch, and stopCleaning lets the thread end within two
 * periods.
 */
package com.caltarex.sms.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DoubleCacheTest {

	static final long PERIOD = 400;

	@Test
	public void valuesLastOneToTwoPeriodsAndReadsRefreshThem() throws Exception {
		DoubleCache plain = new DoubleCache(PERIOD, "plain", false);
		DoubleCache refreshed = new DoubleCache(PERIOD, "refreshed", true);
		plain.start();
		refreshed.start();
		Thread.sleep(50);
		plain.put("k", "v");
		refreshed.put("k", "v");
		assertEquals("v", plain.get("k"));
		Thread.sleep(550);
		// promoted to the second level once
		assertEquals("v", plain.get("k"));
		assertEquals("v", refreshed.get("k"));
		Thread.sleep(400);
		assertNull(plain.get("k"));
		assertEquals("v", refreshed.get("k"));
		assertEquals("v", refreshed.remove("k"));
		assertNull(refreshed.get("k"));

		plain.stopCleaning();
		refreshed.stopCleaning();
		plain.join(2 * PERIOD);
		assertFalse(plain.isAlive());
	}
}
