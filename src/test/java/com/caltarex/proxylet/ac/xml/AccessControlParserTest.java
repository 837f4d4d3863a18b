/*
 * Tests the access-control XML parser by feeding it small documents built from string fragments,
 * then checking how the resulting constraints judge sample requests and which malformed documents
 * it refuses. parse wraps constraint fragments in a complete firstMatch document, and constraint
 * wraps one criterion in an allow constraint. request builds the HttpRequest the constraints are
 * applied to. matches ties these together for one criterion, so each table row costs one parse and
 * one apply. The refusal test compares only a substring of each exception message.
 */
package com.caltarex.proxylet.ac.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caltarex.proxylet.ac.constraints.AccessConstraintResult;
import com.caltarex.proxylet.ac.constraints.AccessConstraintWrapper;
import com.caltarex.proxylet.ac.utils.AccessControlConfig;
import com.caltarex.proxylet.acauth.xml.XMLConfigException;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class AccessControlParserTest {

	/**
	 * Prolog and DOCTYPE put before every generated document; the refusal test shows that a
	 * document without the DOCTYPE is rejected with an XML Exception, so it cannot be dropped.
	 */
	static final String HEAD = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE access-control PUBLIC \"-//CALTAREX//DTD ACCESS_CONTROL 1.1//EN\" \"accessControl.dtd\">\n";

	static AccessControlConfig parse(String constraints) throws XMLConfigException {
		// The default-deny-url must be a valid URL, or the parser refuses the document with "No
		// default-deny-url specified"; the constraints are inserted after it.
		return new AccessControlParser().parse((HEAD + "<access-control mode=\"firstMatch\"><access-control-name>t</access-control-name>"
				+ "<default-deny-url>http://localhost/denied.html</default-deny-url>" + constraints + "</access-control>").getBytes());
	}

	static String constraint(String name, String criterion) {
		// The constraint name and the criterion name are the same string, and a criterion-ref-name
		// points at it, e.g. "first" in the reference test.
		return "<access-constraint action=\"allow\"><access-constraint-name>" + name + "</access-constraint-name><criterion>"
				+ "<criterion-name>" + name + "</criterion-name><criterion-value>" + criterion
				+ "</criterion-value></criterion></access-constraint>";
	}

	public static HttpRequest request(String method, String url, String... headers) throws Exception {
		HttpRequest r = new HttpRequest(method, url, new HttpSession("33612345678"), "127.0.0.1");
		// Headers come as name, value pairs; an odd count makes headers[i + 1] run past the array.
		for (int i = 0; i < headers.length; i += 2)
			r.getHeaders().addHeader(headers[i], headers[i + 1]);
		return r;
	}

	public static boolean matches(String criterion, HttpRequest r) throws Exception {
		AccessConstraintWrapper c = (AccessConstraintWrapper) parse(constraint("c", criterion)).getAccessConstraints().get(0);
		// match() can be null when the constraint cannot decide (see the user test), and that
		// counts as no match here, the same as FALSE.
		return c.apply(r).match() == Boolean.TRUE;
	}

	@Test
	public void eachCriterionElementMatchesItsPartOfTheRequest() throws Exception {
		HttpRequest get = request("GET", "http://localhost:8080/app/page.html", "X-Pass", "yes-please");
		HttpRequest post = request("POST", "https://127.0.0.1/other");
		// Lowercase English abbreviation of the current weekday, e.g. "tue", so the day row
		// matches on whatever day the test runs.
		String today = new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date()).toLowerCase();
		String[][] cases = {
				{"<path>/app/*</path>", "<path>*.jsp</path>"},
				{"<port>8080</port>", "<port>443</port>"},
				{"<protocol>http</protocol>", "<protocol>https</protocol>"},
				{"<method>GET</method>", "<method>POST</method>"},
				{"<header><header-name>X-Pass</header-name><header-value>yes*</header-value></header>",
						"<header><header-name>X-Pass</header-name><header-value>no</header-value></header>"},
				{"<ipsrc>127.0.0.*</ipsrc>", "<ipsrc>10.*</ipsrc>"},
				{"<ipdest>127.0.0.1</ipdest>", "<ipdest>10.0.0.1</ipdest>"},
				{"<domain>localhost</domain>", "<domain>*.example.com</domain>"},
				{"<domainsrc>localhost</domainsrc>", "<domainsrc>example.com</domainsrc>"},
				{"<clid>336*</clid>", "<clid>337*</clid>"},
				{"<time>*:*</time>", "<timestamp type=\"before\"><time>0:00</time></timestamp>"},
				{"<date>*-*-*</date>", "<timestamp type=\"before\"><date>01-01-2000</date></timestamp>"},
				{"<day>" + today + "</day>", "<timestamp type=\"after\"><date>01-01-2200</date></timestamp>"},
				{"<and><path>/app/*</path><port>8080</port></and>", "<and><path>/app/*</path><port>80</port></and>"},
				{"<or><path>/x</path><port>8080</port></or>", "<or><path>/x</path><port>80</port></or>"},
				{"<not><method>POST</method></not>", "<not><all/></not>"},
				{"<all/>", "<not><path>/app/*</path></not>"}};
		for (String[] c : cases) {
			assertTrue(c[0], matches(c[0], get));
			assertTrue(c[1], !matches(c[1], get));
		}
		// The POST goes to /other, so the path half of the and fails, and with it the whole and.
		assertTrue(!matches("<and><path>/app/*</path><port>8080</port></and>", post));
		assertTrue(matches("<timestamp type=\"after\"><date>01-01-2000</date><time>0:00</time></timestamp>", post));

		// The second constraint refers to the first by name and negates it.
		AccessControlConfig refs = parse(constraint("first", "<path>/app/*</path>")
				+ constraint("second", "<not><criterion-ref-name>first</criterion-ref-name></not>"));
		AccessConstraintWrapper second = (AccessConstraintWrapper) refs.getAccessConstraints().get(1);
		// GET is under /app, so first matches and its negation is FALSE; the POST to /other gives
		// TRUE.
		assertEquals(Boolean.FALSE, second.apply(get).match());
		assertEquals(Boolean.TRUE, second.apply(post).match());
	}

	@Test
	public void userCriteriaAskForAuthentication() throws Exception {
		AccessConstraintResult r = ((AccessConstraintWrapper) parse(
				"<access-constraint action=\"allow\"><access-constraint-name>u</access-constraint-name><auth-config-entry>basic</auth-config-entry>"
						+ "<criterion><criterion-name>u</criterion-name><criterion-value><user option=\"all-principals-required\">"
						+ "<has-principal>admin</has-principal></user></criterion-value></criterion></access-constraint>")
				.getAccessConstraints().get(0)).apply(request("GET", "http://localhost/"));
		// Without a principal on the request, the user criterion gives no decision (null) and
		// instead flags that authentication is needed, naming the entry from auth-config-entry.
		assertEquals(null, r.match());
		assertEquals(Boolean.TRUE, r.isAuthRequired());
		assertEquals("basic", r.getAuthConfigEntry());
	}

	@Test
	public void badDocumentsAreRefusedWithTheirReason() {
		// Each row holds the bytes to parse and a substring the error message must contain: empty
		// input, an unclosed root, a missing DOCTYPE, an unknown mode, a non-URL deny target, hour
		// 25, a wildcard inside a path and a reference to no constraint.
		String[][] bad = {
				{"", "Invalid configuration"},
				{"<access-control mode=\"firstMatch\">", "XML Exception"},
				{"<?xml version=\"1.0\"?><access-control mode=\"firstMatch\"><access-control-name>t</access-control-name></access-control>", "XML Exception"},
				{HEAD + "<access-control mode=\"strict\"><access-control-name>t</access-control-name></access-control>", "XML Exception"},
				{HEAD + "<access-control mode=\"firstMatch\"><access-control-name>t</access-control-name><default-deny-url>not a url</default-deny-url></access-control>",
						"No default-deny-url specified"},
				{HEAD + "<access-control mode=\"firstMatch\"><access-control-name>t</access-control-name>" + constraint("c", "<time>25:00</time>")
						+ "</access-control>", "Invalid criterion value for constraint : c"},
				{HEAD + "<access-control mode=\"firstMatch\"><access-control-name>t</access-control-name>" + constraint("c", "<path>/a*b</path>")
						+ "</access-control>", "Invalid criterion value for constraint : c"},
				{HEAD + "<access-control mode=\"firstMatch\"><access-control-name>t</access-control-name>"
						+ constraint("c", "<criterion-ref-name>nowhere</criterion-ref-name>") + "</access-control>", "Invalid reference value (nowhere)"}};
		for (String[] b : bad) {
			try {
				new AccessControlParser().parse(b[0].getBytes());
				// fail throws an AssertionError, which the catch below does not take, so a
				// document that parses fails the test with the document as message.
				fail(b[0]);
			} catch (XMLConfigException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(b[1]));
			}
		}
	}
}
