/*
 * Tests NSOSMSEvent by running its send against a swapped System.out and reading what it printed.
 * A full message must print exactly one "sms submit 1" block with one "sms Key: value" line per
 * field, and a message with no recipient must make send throw. A hex datagram is split into header
 * and data only once UserDataHeaderIndicator is set.
 */
package alcatel.tess.hometop.interfaces.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class NSOSMSEventTest {

	@Test
	public void sendSubmitsOneMessageWithEveryField() throws Exception {
		NSOSMSEvent sms = new NSOSMSEvent();
		sms.setFrom("33600000001");
		sms.setDestinationsList(new String[] {"33611111111", "33622222222"});
		sms.setMessage("Hello");
		sms.addArg("AppliName", "weather");
		sms.addArg("PriceCode", "P1");
		sms.addArg("Campaign", "spring");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The expected lines trace these dates: 2026-12-24 09:30:15 must print as 26122409301500
		// and 2026-12-25 18:00:00 as 26122518000000.
		sms.schedule = f.parse("2026-12-24 09:30:15");
		sms.expiry = f.parse("2026-12-25 18:00:00");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush is on so every printed line reaches the buffer, and the finally block puts the
		// real stream back even when send throws.
		System.setOut(new PrintStream(out, true));
		try {
			sms.send();
		} finally {
			System.setOut(old);
		}
		String s = out.toString();
		assertTrue(s, s.startsWith("sms submit 1\n"));
		// Splitting on the marker gives one more piece than there are markers, so subtracting one
		// counts the submits.
		assertEquals(1, s.split("sms submit").length - 1);
		// Each field must appear as a whole line between newlines; an argument other than
		// AppliName and PriceCode, here Campaign, must print as "Attribute Campaign".
		for (String line : new String[] {"DestinationAddresses: [33611111111, 33622222222]", "SourceAddress: 33600000001",
				"AppliName: weather", "PriceCode: P1", "UserData: Hello", "Type: 1", "ConcatenationMethod: 4",
				"ScheduleDelivery: 26122409301500", "ValidityPeriod: 26122518000000", "Attribute Campaign: spring"})
			assertTrue(line + " in " + s, s.contains("\nsms " + line + "\n"));
	}

	@Test
	public void aMessageThatCannotBeSubmittedFailsTheSend() {
		try {
			// fail throws an AssertionError, which is an Error rather than an Exception, so the
			// catch below does not swallow it when send returns normally.
			new NSOSMSEvent().send(); // no recipient
			fail("sent");
		} catch (Exception e) {
		}
	}

	/**
	 * Two upper-case hex digits per byte, in order, so "Hello" gives 48656C6C6F.
	 */
	static String hex(byte[] b) {
		String s = "";
		for (byte x : b)
			s += com.caltarex.sms.toolkit.Coder.byteToHexString(x);
		return s;
	}

	@Test
	public void aDatagramSplitsIntoHeaderAndData() {
		NSOSMSEvent sms = new NSOSMSEvent();
		// The first byte 05 gives a header length of five, so header bytes 00 03 A0 02 01 are
		// followed by the data "Hello".
		String datagram = "050003A00201" + "48656C6C6F";
		assertEquals("050003A00201" + "48656C6C6F", hex(sms.getUserData(datagram)));
		// With the indicator off, the whole datagram is data and there is no header.
		assertNull(sms.getUserDataHeader(datagram));
		sms.UserDataHeaderIndicator = true;
		assertArrayEquals(new byte[] {0x00, 0x03, (byte) 0xA0, 0x02, 0x01}, sms.getUserDataHeader(datagram));
		assertArrayEquals("Hello".getBytes(), sms.getUserData(datagram));
		// a header longer than the datagram: there is no header
		assertArrayEquals(new byte[] {0x0F, (byte) 0xAA, (byte) 0xBB}, sms.getUserData("0FAABB"));
		// That short datagram also clears the indicator.
		assertFalse(sms.UserDataHeaderIndicator);
		assertNull(sms.getUserDataHeader("0FAABB"));
	}
}
