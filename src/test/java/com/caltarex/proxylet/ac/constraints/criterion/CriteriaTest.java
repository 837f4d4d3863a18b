/*
 * Tests the criterion classes. Path patterns must match, and the getInstance factories of AND, OR
 * and NOT must simplify to the shared True and False criteria or to an operand where the logic
 * allows. Time, date and day criteria must compare with the clock and reject bad values with their
 * error ids. CriterionManager must build named criteria from one setting, and the main methods
 * must print their answers.
 */
package com.caltarex.proxylet.ac.constraints.criterion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CriteriaTest {

	static HttpRequest request(String url) throws Exception {
		return new HttpRequest("GET", url, new HttpSession(null), "127.0.0.1");
	}

	@Test
	public void patternsAndLogicSimplify() throws Exception {
		// An exact path, a prefix, a suffix and an infix pattern.
		Criterion exact = PathCriterion.getInstance("/a/b"), dir = PathCriterion.getInstance("/a/*");
		Criterion html = PathCriterion.getInstance("*.html"), mid = PathCriterion.getInstance("*x*");
		assertTrue(dir.match(request("http://h/a/c")) && !dir.match(request("http://h/b/a")));
		assertTrue(html.match(request("http://h/x.html")) && mid.match(request("http://h/axb")));
		assertSame(TrueCriterion.getInstance(), PathCriterion.getInstance("*"));
		assertSame(exact, LogicalANDCriterion.getInstance(dir, exact));
		assertSame(dir, LogicalORCriterion.getInstance(exact, dir));
		// Two different exact paths, or two disjoint prefixes, cannot both match, so AND gives the
		// shared FalseCriterion.
		assertSame(FalseCriterion.getInstance(), LogicalANDCriterion.getInstance(exact, PathCriterion.getInstance("/c")));
		assertSame(FalseCriterion.getInstance(), LogicalANDCriterion.getInstance(dir, PathCriterion.getInstance("/c/*")));
		// A prefix and a suffix can overlap, and a path and a method do not rule each other out,
		// so both ANDs stay real.
		assertEquals(LogicalANDCriterion.class, LogicalANDCriterion.getInstance(dir, html).getClass());
		assertEquals(LogicalANDCriterion.class, LogicalANDCriterion.getInstance(dir, MethodCriterion.getInstance("/a/*")).getClass());
		Criterion notDir = LogicalNOTCriterion.getInstance(dir);
		// X or not X is always true, not X and X always false, and a double NOT gives back X
		// itself.
		assertSame(TrueCriterion.getInstance(), LogicalORCriterion.getInstance(dir, notDir));
		assertSame(FalseCriterion.getInstance(), LogicalANDCriterion.getInstance(notDir, dir));
		assertSame(dir, LogicalNOTCriterion.getInstance(notDir));
		// NOT over an AND comes back as the OR of the two NOTs, printed in this bracket form.
		assertEquals("[ [![path=/a/*]] | [![port=80]] ]",
				LogicalNOTCriterion.getInstance(LogicalANDCriterion.getInstance(dir, PortCriterion.getInstance("80"))).toString());
		// A null operand gives the other operand back.
		assertSame(dir, LogicalANDCriterion.getInstance(null, dir));
		assertSame(dir, LogicalORCriterion.getInstance(dir, null));
		// The port comes from the scheme when the URL has none: 80 for http, 443 for https.
		assertTrue(PortCriterion.getInstance("80").match(request("http://h/")));
		assertTrue(PortCriterion.getInstance("443").match(request("https://h/")));
		// a client address with no name is matched whole
		assertTrue(HostSrcCriterion.getInstance("192.0.2.*").match(new HttpRequest("GET", "http://h/", new HttpSession(null), "192.0.2.1")));
	}

	@Test
	public void timeDateAndDayCompareWithTheClock() throws Exception {
		assertTrue(new TimeCriterion("*:*", "equals").match());
		// Every time is at or after midnight and none is before it.
		assertTrue(new TimeCriterion("0:00", "after").match() || new TimeCriterion("0:00", "equals").match());
		assertTrue(!new TimeCriterion("0:00", "before").match());
		assertTrue(new DateCriterion("*-*-*", "equals").match());
		// Dates are month-day-year; 01-01-1999 has passed and 12-31-2199 has not.
		assertTrue(new DateCriterion("01-01-1999", "after").match());
		assertTrue(new DateCriterion("12-31-2199", "before").match());
		// Exactly one of the seven lower-case day names must equal today.
		int matched = 0;
		for (String d : new String[] {"mon", "tue", "wed", "thu", "fri", "sat", "sun"})
			matched += new DayCriterion(d, "equals").match() ? 1 : 0;
		assertEquals(1, matched);
		// The last entry has a valid day but an unknown comparison type, and still gets the day
		// code 230; "Mon" fails on its capital letter.
		String[][] bad = {{"time", "9"}, {"time", "24:00"}, {"date", "13-01-2000"}, {"date", "1-1"}, {"day", "Mon"}, {"day", "mon", "later"}};
		int[] codes = {210, 210, 220, 220, 230, 230};
		for (int i = 0; i < bad.length; i++) {
			String type = bad[i].length > 2 ? bad[i][2] : "equals";
			try {
				if (bad[i][0].equals("time"))
					new TimeCriterion(bad[i][1], type);
				else if (bad[i][0].equals("date"))
					new DateCriterion(bad[i][1], type);
				else
					new DayCriterion(bad[i][1], type);
				// fail throws an AssertionError, which the CriterionException catch does not take.
				fail(bad[i][1]);
			} catch (CriterionException e) {
				assertEquals(codes[i], e.getErrorId());
			}
		}
	}

	@Test
	public void namedCriteriaComeFromTheSettings() throws Exception {
		Config cfg = new Config();
		// Names can use names defined later in the same setting, as site uses local; ! negates a
		// criterion.
		cfg.setProperty(CriterionManager.CNF_CRITERIA, "site=[ local | path=/site* ], local=[host=localhost], off=![clientip=10.*]");
		CriterionManager.init(cfg);
		assertTrue(CriterionManager.getCriterion("site").match(request("http://localhost/x")));
		assertTrue(!CriterionManager.getCriterion("site").match(request("http://example.invalid/x")));
		assertTrue(CriterionManager.getCriterion("off").match(request("http://h/")));
		// Each setting must be refused: an unclosed bracket, an unknown name b, & and | mixed in
		// one bracket, and an empty name; each message must name the setting.
		for (String bad : new String[] {"a=[host=x", "a=[b]", "a=[host=x & path=/y | port=1]", "=[host=x]"}) {
			cfg.setProperty(CriterionManager.CNF_CRITERIA, bad);
			try {
				CriterionManager.init(cfg);
				fail(bad);
			} catch (ConfigException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(CriterionManager.CNF_CRITERIA));
			}
		}
	}

	@Test
	public void commandLineChecksPrintTheirAnswer() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			// TimeCriterion.main prints a line for each comparison type, and an invalid day makes
			// DayCriterion.main print error 230 instead of throwing.
			TimeCriterion.main(new String[] {"*:*"});
			DateCriterion.main(new String[] {"01-01-2000"});
			DayCriterion.main(new String[] {"xyz"});
			ClidCriterion.Test.main(new String[] {"336*", "33612"});
			ClientIPCriterion.Test.main(new String[] {"10.0.*", "192.168.1.1"});
		} finally {
			System.setOut(old);
		}
		String s = out.toString();
		// "*:*" matches EQUALS but not BEFORE.
		assertTrue(s, s.contains("EQUALS: [time=*:*] matches") && s.contains("BEFORE: [time=*:*] does not match"));
		assertTrue(s, s.contains("AFTER: [date=01-01-2000] matches"));
		assertTrue(s, s.contains("An exception occured: Criterion error 230"));
		assertTrue(s, s.contains("33612 matches clid criterion : 336*"));
		assertTrue(s, s.contains("192.168.1.1 does not match ip criterion : 10.0.*"));
	}
}
