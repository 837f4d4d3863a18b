/*
 * Checks DNSClient lookups of localhost both ways, and of a name that cannot exist.
 */
package com.caltarex.agent;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DNSClientTest {

	@Test
	public void resolvesLocalhostBothWays() {
		DNSClient dns = new DNSClient();
		assertTrue(Arrays.asList(dns.getHostByName("localhost")).contains("127.0.0.1"));
		assertTrue(dns.getHostByAddr("127.0.0.1").length > 0);
		// Names under .invalid never resolve, so an empty array, not null, is expected.
		assertTrue(dns.getHostByName("no-such-host.invalid").length == 0);
	}
}
