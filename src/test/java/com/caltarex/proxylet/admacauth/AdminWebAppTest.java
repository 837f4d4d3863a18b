/*
 * Starts the admin web application in an embedded Jetty server and drives its JSP pages over HTTP,
 * checking both the HTML they return and the XML they leave in the store. Every page is reached
 * through NxAuthServlet with the fixed context partnersite and agent 258, except the editor form,
 * which is posted to its JSP directly. Cookies are kept between requests, so all the calls of a
 * test share one session, and several steps, such as fetching page 2 of a search, depend on the
 * step before. The second test checks that the page parameter cannot reach files outside the page
 * folder.
 */
package com.caltarex.proxylet.admacauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltarex.dbase.api.FastCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdminWebAppTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static Server server;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the server starts, so the web app and the test's FastCache read the same
		// temporary store.
		System.setProperty("dbase.dir", tmp.newFolder("dbase").getPath());
		// A default cookie manager makes HttpURLConnection send back the session cookie; without
		// it each request would start a new session, and page 2 of a search, fetched without
		// search parameters, would have nothing to page through.
		CookieHandler.setDefault(new CookieManager());
		// Port 0 lets the system choose a free port; the real one is read back after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext app = new WebAppContext("src/main/webapp", "/admin");
		// Classes are looked up in the test class path before the web app's own.
		app.setParentLoaderPriority(true);
		// Registers Jasper so the JSP pages compile, together with the instance manager and the
		// scratch directory it needs.
		app.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		app.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		app.setAttribute("javax.servlet.context.tempdir", tmp.newFolder("jsp"));
		server.setHandler(app);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/admin/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static String get(String page, String... params) throws Exception {
		// page is URL-encoded as one value, so a page such as "searchAuthConfig.jsp?page=1"
		// reaches the servlet with its own query intact; the remaining params are name, value
		// pairs.
		StringBuilder q = new StringBuilder("NxAuthServlet?contextName=partnersite&agentID=258");
		if (page != null)
			q.append("&page=").append(URLEncoder.encode(page, "UTF-8"));
		for (int i = 0; i < params.length; i += 2)
			q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		return read((HttpURLConnection) new URL(base + q).openConnection());
	}

	static String read(HttpURLConnection c) throws Exception {
		// Error responses are read from the error stream, since getInputStream throws for codes of
		// 400 and up, and the error page body is what the tests check.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		// The content type goes on the first line so that a test can check it together with the
		// body, as the WML check does.
		return c.getContentType() + "\n" + out.toString("UTF-8");
	}

	@Test
	public void pagesEditTheStoredConfiguration() throws Exception {
		assertTrue(get("setAuthConfig.jsp").contains("<option>authentication.xml</option>"));
		// Loads the authentication template for partnersite; the search below finds its three
		// configurations.
		assertTrue(get("setAuthConfig.jsp", "action", "setConfig", "configFile", "authentication.xml").contains("stored for partnersite"));
		// Two records per page, so the three configurations span two pages, with other on the
		// second.
		String list = get("searchAuthConfig.jsp?page=1", "action", "search", "recordPerPage", "2");
		assertTrue(list, list.contains("3 configuration(s), page 1 of 2") && list.contains(">basic</a>") && !list.contains(">other</a>"));
		list = get("searchAuthConfig.jsp?page=2");
		assertTrue(list, list.contains("page 2 of 2") && list.contains(">other</a>"));
		list = get("searchAuthConfig.jsp?page=1", "action", "search", "searchOperator", "IS", "searchCriterion", "nosuch");
		assertTrue(list, list.contains("0 configuration(s)") && !list.contains(">other</a>"));

		// The same add is sent twice: the first stores partners, the second is refused as a
		// duplicate.
		assertTrue(get("addAuthConfig.jsp", "authConfigName", "partners", "add.x", "Add").contains("</a> added."));
		assertTrue(get("addAuthConfig.jsp", "authConfigName", "partners", "add.x", "Add").contains("Invalid name: partners already exits"));
		assertTrue(get("addLoginModule.jsp", "authConfigName", "partners", "lmName", "LoginPassword", "lmOrder", "2", "lmControlFlag",
				"SUFFICIENT", "apply.x", "Add").contains("Login module LoginPassword added"));
		get("addLoginModule.jsp", "authConfigName", "partners", "lmName", "CLID", "lmOrder", "3", "lmControlFlag", "OPTIONAL", "apply.x", "Add");
		String config = get("displayAuthConfig.jsp", "action", "search", "authConfigName", "partners");
		// Display rows are numbered from 1 in invocation order, LoginPassword (order 2) before
		// CLID (order 3).
		assertTrue(config, config.matches("(?s).*lmName1\" value=\"LoginPassword\".*SUFFICIENT</option>.*lmName2\" value=\"CLID\".*"));
		// A value of a single space is refused for useCache; the next request sets it to true.
		assertTrue(get("displayLoginModuleOption.jsp", "action", "save", "authConfigName", "partners", "loginModule", "CLID",
				"optName0", "useCache", "optValue0", " ").contains("Invalid value for option(s): useCache"));
		get("setLMOption.jsp", "authConfigName", "partners", "loginModule", "CLID", "optionName", "useCache", "optionValue", "true", "apply.x", "Set");
		// Saving swaps the modules: CLID becomes order 1 REQUISITE and LoginPassword order 2
		// REQUIRED; then row 1, LoginPassword, is checked and deleted.
		config = get("displayAuthConfig.jsp", "action", "save", "authConfigName", "partners", "lmName1", "CLID", "lmOrder1", "1",
				"lmControlFlag1", "REQUISITE", "lmName2", "LoginPassword", "lmOrder2", "2", "lmControlFlag2", "REQUIRED");
		get("displayAuthConfig.jsp", "action", "delete", "authConfigName", "partners", "lmName1", "LoginPassword", "chkOpt1", "on");
		assertTrue(get("displayLoginModuleOption.jsp", "action", "search", "authConfigName", "partners", "loginModule", "CLID")
				.contains("value=\"Ldap_URL\""));
		assertTrue(!get("displayLoginModuleOption.jsp", "action", "delete", "authConfigName", "partners", "loginModule", "CLID",
				"optName0", "Ldap_URL", "optValue0", "ldap://localhost:389", "chkOpt0", "on").contains("value=\"Ldap_URL\""));
		// The authentication XML for a context and agent sits under "0##context##agent" and the
		// access-control XML under "1##", the same keys AuthTestSetup writes.
		String xml = new String(new FastCache().get(61, "0##partnersite##258".getBytes()));
		assertTrue(xml, xml.matches("(?s).*<config-name>partners</config-name>\\s*<login-module-config>\\s*<login-module-name>CLID"
				+ "</login-module-name>\\s*<invokation-order>1</invokation-order>\\s*<control-flag>REQUISITE</control-flag>.*"));
		assertTrue(xml, xml.contains("<parameter-name>useCache</parameter-name>\n\t\t\t\t\t<parameter-value>true</parameter-value>"));
		assertTrue(!xml.contains("<login-module-name>LoginPassword</login-module-name>\n\t\t\t\t<invokation-order>2"));
		assertTrue(!get("searchAuthConfig.jsp?page=1", "action", "delete", "authConfigName", "partners").contains(">partners</a>"));

		String ac = get("setACConfig.jsp");
		assertTrue(ac, ac.contains("<option>security</option>") && ac.contains("<option>accessControl.xml</option>"));
		// the form sends the chosen context alone
		assertEquals(ac, 2, ac.split("name=\"contextName\"", -1).length);
		assertTrue(get("setACConfig.jsp", "action", "setConfig", "configFile", "accessControl.xml").contains("stored for partnersite"));
		assertTrue(get("editXML.jsp?type=accessControl").contains("&lt;access-control-name&gt;default&lt;/access-control-name&gt;"));
		// "%3Cbad" is the already encoded form of "<bad", since edit sends its argument unencoded.
		assertTrue(edit("%3Cbad").contains("XML Exception while parsing the access control configuration file"));
		String stored = new String(new FastCache().get(61, "1##partnersite##258".getBytes()));
		// Round trip: the stored document, with its name changed from default to edited, is posted
		// back and must be stored.
		assertTrue(edit(URLEncoder.encode(stored.replace(">default<", ">edited<"), "UTF-8")).contains("XML stored."));
		assertTrue(new String(new FastCache().get(61, "1##partnersite##258".getBytes())).contains(">edited<"));

		// Asking for WML through the Accept header switches the same page to a WML response.
		String wml = read(wap(base + "NxAuthServlet?page=setAuthConfig.jsp&contextName=partnersite&agentID=258"));
		assertTrue(wml, wml.matches("(?s)text/vnd\\.wap\\.wml.*\n<\\?xml version=\"1.0\"\\?>.*<anchor>authentication.xml<go .*"));
	}

	@Test
	public void pagesOutsideTheirFolderGetTheErrorPage() throws Exception {
		assertTrue(get(null).contains("<h1>No such page</h1>"));
		// get URL-encodes each page, so the servlet receives these strings as written: dot
		// segments, encoded dots, backslashes, a path parameter and a leading real page.
		for (String page : new String[] {"../WEB-INF/web.xml", "%2E%2e/WEB-INF/web.xml", "..\\WEB-INF\\web.xml",
				"setAuthConfig.jsp/../../WEB-INF/web.xml", "./x/.././../WEB-INF/web.xml;a=b"})
			assertTrue(page, get(page).contains("<h1>No such page</h1>"));
		// Dot segments that stay inside the folder, and ../ in the query, still reach the page.
		assertTrue(get("x/../setAuthConfig.jsp?y=../..").contains("<h1>Authentication templates</h1>"));
	}

	/** Posts an access-control XML to the editor. */
	static String edit(String xml) throws Exception {
		// The form body below is written as is, so the caller must URL-encode xml.
		HttpURLConnection post = (HttpURLConnection) new URL(base + "html/editXML.jsp").openConnection();
		post.setDoOutput(true);
		// The stream is closed before read asks for the response code, which is when the request
		// is sent.
		try (OutputStream out = post.getOutputStream()) {
			out.write(("contextName=partnersite&agentID=258&type=accessControl&apply.x=Store&XMLContent=" + xml).getBytes());
		}
		return read(post);
	}

	static HttpURLConnection wap(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Only the Accept header changes; the rest is a plain GET.
		c.setRequestProperty("Accept", "text/vnd.wap.wml");
		return c;
	}
}
