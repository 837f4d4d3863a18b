/*
 * Builds Criterion trees with the factory methods and checks three things: matching against
 * ProxyletData, how the AND, OR and NOT factories simplify their arguments, and the error codes of
 * bad values. data() turns name and value pairs into a ProxyletData that only answers
 * getAttribute, and the small helpers wrap the attribute, date and time factories.
 * CriterionManager holds criteria under a name, and registered criteria are fetched back before
 * they are matched.
 */
package com.caltarex.proxylet.engine.criterion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.caltarex.proxylet.ProxyletData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class CriterionTest {

	/**
	 * Arguments come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
	 * kv[i + 1].
	 */
	private static ProxyletData data(String... kv) {
		final Map<Object, Object> attrs = new HashMap<Object, Object>();
		for (int i = 0; i < kv.length; i += 2)
			attrs.put(kv[i], kv[i + 1]);
		return new ProxyletData() {
			public Object getAttribute(Object name) {
				return attrs.get(name);
			}
		};
	}

	private static Criterion attr(String name, String pattern) throws CriterionException {
		return MessageAttrCriterion.getInstance(name, pattern);
	}

	private static CalendarCriterion date(String d) throws CriterionException {
		return (CalendarCriterion) DateCriterion.getInstance(d);
	}

	private static CalendarCriterion time(String t) throws CriterionException {
		return (CalendarCriterion) TimeCriterion.getInstance(t);
	}

	@Test
	public void registeredRulesMatchProxyletData() throws Exception {
		// Matches when "to" ends with @example.com and "subject" does not start with spam.
		Criterion mail = LogicalANDCriterion.getInstance(attr("to", "*@example.com"),
				LogicalNOTCriterion.getInstance(attr("subject", "spam*")));
		// Covers the whole day from 0:00 to 23:59, with the current month name in English and the
		// current day of the month, so it matches data that has no attributes.
		Criterion today = LogicalANDCriterion.getInstance(
				LogicalANDCriterion.getInstance(FromCriterion.getInstance(time("0:00")), UntilCriterion.getInstance(time("23:59"))),
				LogicalANDCriterion.getInstance(MonthCriterion.getInstance(new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date())),
						DateCriterion.getInstance(new SimpleDateFormat("d").format(new Date()))));
		CriterionManager.registerCriterion("mail", mail);
		CriterionManager.registerCriterion("today", today);

		// match returns 1 for a match and 0 otherwise.
		assertEquals(1, CriterionManager.getCriterion("mail").match(data("to", "bob@example.com", "subject", "hello")));
		assertEquals(0, CriterionManager.getCriterion("mail").match(data("to", "bob@example.com", "subject", "spam offer")));
		// A mismatched domain fails the AND no matter what the subject is.
		assertEquals(0, CriterionManager.getCriterion("mail").match(data("to", "bob@example.org")));
		assertEquals(1, CriterionManager.getCriterion("today").match(data()));
		// "no" matches neither "*mid*" nor "exact", so the OR gives 0, while "a mid b" matches the
		// first pattern.
		assertEquals(0, LogicalORCriterion.getInstance(attr("x", "*mid*"), attr("x", "exact")).match(data("x", "no")));
		assertEquals(1, LogicalORCriterion.getInstance(attr("x", "*mid*"), attr("x", "exact")).match(data("x", "a mid b")));
	}

	@Test
	public void fromAndUntilKeepTheNarrowerOrWiderSide() throws Exception {
		// For "from" bounds, AND keeps the later one (5) and OR keeps the earlier one (3),
		// whichever argument comes first.
		Criterion from3 = FromCriterion.getInstance(date("3"));
		Criterion from5 = FromCriterion.getInstance(date("5"));
		assertSame(from5, LogicalANDCriterion.getInstance(from3, from5));
		assertSame(from5, LogicalANDCriterion.getInstance(from5, from3));
		assertSame(from3, LogicalORCriterion.getInstance(from3, from5));
		Criterion until18 = UntilCriterion.getInstance(time("18:00"));
		// For "until" bounds it is the opposite: AND keeps 17:00 and OR keeps 18:00.
		Criterion until17 = UntilCriterion.getInstance(time("17:00"));
		assertSame(until17, LogicalANDCriterion.getInstance(until18, until17));
		assertSame(until18, LogicalORCriterion.getInstance(until18, until17));
		// From date 8 until date 5 can never hold, so AND returns the FalseCriterion singleton;
		// the same happens for until 9:00 with from 10:00.
		assertSame(FalseCriterion.getInstance(), LogicalANDCriterion.getInstance(FromCriterion.getInstance(date("8")), UntilCriterion.getInstance(date("5"))));
		assertSame(FalseCriterion.getInstance(), LogicalANDCriterion.getInstance(UntilCriterion.getInstance(time("9:00")), FromCriterion.getInstance(time("10:00"))));
		// a date within the range is narrower than it; one outside it excludes it
		Criterion d10 = date("10");
		// Date 10 lies after the from-5 bound, so the AND reduces to the date alone.
		assertSame(d10, LogicalANDCriterion.getInstance(from5, d10));
		assertSame(FalseCriterion.getInstance(), LogicalANDCriterion.getInstance(d10, UntilCriterion.getInstance(date("5"))));
		// different calendar fields are unrelated
		assertEquals("[ [ from [date=3] ] & [ until [time=17:00] ] ]", LogicalANDCriterion.getInstance(from3, until17).toString());
	}

	@Test
	public void logicalFactoriesSimplify() throws Exception {
		// The checks below cover complements, identities and absorbing values: x OR NOT x is true,
		// x AND NOT x is false, a double NOT gives x back, true and false are absorbed or
		// absorbing, and two different months cannot both hold.
		Criterion x = attr("to", "bob@example.com");
		Criterion notX = LogicalNOTCriterion.getInstance(x);
		Criterion t = TrueCriterion.getInstance(), f = FalseCriterion.getInstance();
		assertSame(t, LogicalORCriterion.getInstance(x, notX));
		assertSame(t, LogicalORCriterion.getInstance(notX, x));
		assertSame(f, LogicalANDCriterion.getInstance(x, notX));
		assertSame(x, LogicalNOTCriterion.getInstance(notX));
		assertSame(x, LogicalANDCriterion.getInstance(x, t));
		assertSame(t, LogicalORCriterion.getInstance(t, x));
		assertSame(x, LogicalORCriterion.getInstance(f, x));
		assertSame(f, LogicalANDCriterion.getInstance(x, f));
		assertSame(f, LogicalNOTCriterion.getInstance(t));
		// "jan" is accepted as a month here, while "ja" is refused with code 210 in the last test.
		assertSame(f, LogicalANDCriterion.getInstance(MonthCriterion.getInstance("jan"), MonthCriterion.getInstance("February")));
		// NOT of an AND is rewritten as the OR of each side's NOT, as its text form shows.
		assertEquals("[ [!" + x + "] | [!" + attr("cc", "a") + "] ]",
				LogicalNOTCriterion.getInstance(LogicalANDCriterion.getInstance(x, attr("cc", "a"))).toString());
		assertEquals(1, notX.match(data("to", "alice@example.com")));
	}

	@Test
	public void patternsIncludeOrExcludeOneAnother() throws Exception {
		// The exact address is included in the domain pattern: AND keeps the exact one and OR
		// keeps the domain.
		Criterion exact = attr("to", "bob@example.com"), domain = attr("to", "*@example.com");
		assertSame(exact, LogicalANDCriterion.getInstance(domain, exact));
		assertSame(domain, LogicalORCriterion.getInstance(exact, domain));
		// Two different exact addresses, or two different domains, exclude each other and give
		// false.
		assertSame(FalseCriterion.getInstance(), LogicalANDCriterion.getInstance(exact, attr("to", "al@example.com")));
		assertSame(FalseCriterion.getInstance(), LogicalANDCriterion.getInstance(domain, attr("to", "*@example.org")));
		// Overlapping patterns with no inclusion, or patterns on different attributes, stay as a
		// real LogicalANDCriterion.
		assertEquals(LogicalANDCriterion.class, LogicalANDCriterion.getInstance(attr("to", "*a*"), attr("to", "*b*")).getClass());
		assertEquals(LogicalANDCriterion.class, LogicalANDCriterion.getInstance(exact, attr("cc", "al@example.com")).getClass());
		assertEquals("[message-attr=to:*]", attr("to", "*").toString());
	}

	@Test
	public void badValuesGiveTheirErrorCodes() {
		// Row i pairs with codes[i]: bad months give 210, dates 220, times 230, patterns 100 and
		// an empty attribute name 310; for example "24:00" is refused as a time with code 230.
		String[][] bad = {{"month", "ja"}, {"month", "foo"}, {"date", "32"}, {"date", "x"}, {"time", "24:00"},
				{"time", "9"}, {"pattern", "a*b"}, {"pattern", ""}, {"name", ""}};
		int[] codes = {210, 210, 220, 220, 230, 230, 100, 100, 310};
		for (int i = 0; i < bad.length; i++) {
			try {
				String v = bad[i][1];
				switch (bad[i][0]) {
					case "month": MonthCriterion.getInstance(v); break;
					case "date": DateCriterion.getInstance(v); break;
					case "time": TimeCriterion.getInstance(v); break;
					case "pattern": attr("to", v); break;
					// The default branch serves the "name" row: the bad value is used as the
					// attribute name with a valid pattern.
					default: attr(v, "x");
				}
				fail(bad[i][0] + " " + bad[i][1]);
			} catch (CriterionException e) {
				assertEquals(bad[i][0] + " " + bad[i][1], codes[i], e.getErrorId());
			}
		}
	}
}
