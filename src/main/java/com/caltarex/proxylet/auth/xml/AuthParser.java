/*
 * Turns an authentication XML document, given as bytes or as a resource path, into a map from
 * config name to a list of LoginModuleInformation. Parsing inside the root runs in two stages.
 * First, login-module-def builds a map of named module definitions with their typed option
 * definitions. Then authentication-global-config resolves each login-module-config against that
 * map, rejecting unknown module names and unknown parameters. The builder resolves a single DTD
 * public identifier and turns every SAX warning or error into a failure. The two public parse
 * entry points are synchronized; they share one builder and write the latest Document into a
 * field.
 */
package com.caltarex.proxylet.auth.xml;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.proxylet.acauth.xml.XMLConfigException;
import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.auth.interfaces.AuthXMLConstants;
import com.caltarex.proxylet.auth.utils.BooleanOptionDef;
import com.caltarex.proxylet.auth.utils.IntegerOptionDef;
import com.caltarex.proxylet.auth.utils.LoginModuleDefinition;
import com.caltarex.proxylet.auth.utils.LoginModuleInformation;
import com.caltarex.proxylet.auth.utils.OptionDef;
import com.caltarex.proxylet.auth.utils.SelectOptionDef;
import com.caltarex.proxylet.auth.utils.StringOptionDef;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class AuthParser extends XMLUtils implements EntityResolver,
		ErrorHandler, AuthXMLConstants {

	/**
	 * Created once in the constructor and reused by every parse on this instance.
	 */
	private DocumentBuilder parser = null;
	/**
	 * Holds the DOM from the latest successful parse. A failed parse leaves the previous value in
	 * place, and it is null until the first success.
	 */
	private Document document = null;

	public AuthParser() {
		super();
		parser = getDocumentBuilder();
		// Registering this instance sends DTD lookups through resolveEntity and every SAX problem
		// through the handlers below, each of which throws.
		parser.setEntityResolver(this);
		parser.setErrorHandler(this);
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Rejects null or empty input before parsing, so an absent configuration fails with
	 * XMLConfigException rather than a parser error.
	 */
	public synchronized Map parse(byte[] b) throws XMLConfigException,
			ConfigException {
		if (b == null || b.length == 0) {
			throw new XMLConfigException(
					"Invalid configuration. Cannot initialize authentication configuration.");
		}
		ByteArrayInputStream bais = null;

		try {
			bais = new ByteArrayInputStream(b);
		} catch (Throwable t) {
			throw new XMLConfigException(
					"Exception while trying to access authentication configuration");
		}
		return parse(bais);
	}

	/**
	 * Any parse failure is rethrown as XMLConfigException, and a SAXParseException adds its line
	 * number to the message. The document field changes only when the parse succeeds, and only
	 * then is the root handed to parseRoot.
	 */
	private Map parse(InputStream in) throws XMLConfigException,
			ConfigException {

		try {
			document = parser.parse(in);
		} catch (org.xml.sax.SAXParseException spe) {
			throw new XMLConfigException(
					"XML Exception while parsing the access control configuration file: "
							+ spe + " at line " + spe.getLineNumber());
		} catch (Throwable t) {
			throw new XMLConfigException(
					"Exception while parsing the access control configuration file: "
							+ t);
		}

		// Extract all the sub nodes of the root element
		return parseRoot(document.getDocumentElement());
	}

	/**
	 * Only an exception thrown by the resource lookup becomes ConfigException; whatever stream the
	 * lookup returns goes straight to parse.
	 */
	public synchronized Map parseFile(String path) throws XMLConfigException,
			ConfigException {
		InputStream is = null;
		try {
			is = Config.getResourceAsStream(path);
		} catch (Exception e) {
			throw new ConfigException(
					"IOException while loading the xml authentication configuration file : "
							+ path + " - " + e);
		}
		return parse(is);
	}

	/**
	 * Visits the root's child elements in document order. login-module-def must come before
	 * authentication-global-config, otherwise this throws. The result is null when there is no
	 * authentication-global-config. With several, only the last one's map is returned, each
	 * resolved against the most recent login-module-def.
	 */
	private Map parseRoot(Element node) throws XMLConfigException {
		ArrayList al = getChildElements(node);
		Element n = null;
		Map agentArray = null;
		Map loginModuleDefMap = null;
		for (int i = 0; i < al.size(); i++) {
			n = (Element) al.get(i);
			String tagName = n.getTagName();
			if ("login-module-def".equals(tagName)) {
				loginModuleDefMap = parseLoginModuleDefMap(n);
			} else if ("authentication-global-config".equals(tagName)) {
				if (loginModuleDefMap == null) {
					throw new XMLConfigException(
							"No login module declaration found");
				}
				agentArray = parseGlobalConfig(n, loginModuleDefMap);
			}
		}
		return agentArray;
	}

	/**
	 * Parse the section with all login module definitions. Example:
	 * <login-module-def> <login-module> <name>name</name>
	 * <classname>classname</classname> <parameters-def> OPTION DEF </parameters-def>
	 * </login-module> </login-module-def>
	 * 
	 */
	public static Map parseLoginModuleDefMap(Element n)
			throws XMLConfigException {
		// Keyed by module name, so a later login-module with the same name replaces the earlier
		// one. Children other than login-module are ignored.
		Map loginModuleMap = new HashMap();
		ArrayList al = getChildElements(n);
		Element node = null;
		for (int i = 0; i < al.size(); i++) {
			node = (Element) al.get(i);
			String tagName = node.getTagName();
			if ("login-module".equals(tagName)) {
				LoginModuleDefinition lmd = parseLoginModuleDef(node);
				loginModuleMap.put(lmd.getLoginModuleName(), lmd);
			}
		}
		return loginModuleMap;
	}

	/**
	 * Parse a login module def. Example:
	 * 
	 * <login-module> <name>name</name>
	 * <classname>classname</classname> <parameters-def> OPTION DEF
	 * </parameters-def></login-module>
	 * 
	 */
	public static LoginModuleDefinition parseLoginModuleDef(Element n)
			throws XMLConfigException {
		ArrayList al = getChildElements(n);
		Element node = null;
		// Required values use getString with true and an error message. When parameters-def is
		// absent, setOptionsDef is never called for this definition.
		LoginModuleDefinition lmd = new LoginModuleDefinition();
		for (int i = 0; i < al.size(); i++) {
			node = (Element) al.get(i);
			String tagName = node.getTagName();
			if ("name".equals(tagName)) {
				lmd.setLoginModuleName(getString(node, true,
						"No name specified for login module definition"));
			} else if ("classname".equals(tagName)) {
				lmd.setClassName(getString(node, true,
						"No classname specified for login module definition"));
			} else if ("parameters-def".equals(tagName)) {
				Map optionsDef = parseLoginModuleDefOptions(node);
				lmd.setOptionsDef(optionsDef);
			}
		}
		return lmd;
	}

	/**
	 * Parse all login module options definitions Example:
	 * 
	 * STRING DEF INT DEF BOOLEAN DEF SELECT DEF
	 * 
	 */
	public static Map parseLoginModuleDefOptions(Element n)
			throws XMLConfigException {
		ArrayList al = getChildElements(n);
		Element node = null;
		// Keyed by parameter name, so a later definition with the same name replaces an earlier
		// one.
		Map options = new HashMap();
		OptionDef optionDef = null;
		for (int i = 0; i < al.size(); i++) {
			node = (Element) al.get(i);
			String tagName = node.getTagName();
			node.getAttribute("type");
			// Reset on each pass; without it an unrecognized tag would store the previous
			// definition a second time.
			optionDef = null;
			if ("string-parameter".equals(tagName)) {
				// parse a string parameter definition
				optionDef = parseStringOptionDef(node);
			} else if ("boolean-parameter".equals(tagName)) {
				// parse a boolean parameter definition
				optionDef = parseBooleanOptionDef(node);
			} else if ("integer-parameter".equals(tagName)) {
				optionDef = parseIntegerOptionDef(node);
			} else if ("select-parameter".equals(tagName)) {
				optionDef = parseSelectOptionDef(node);
			}
			if (optionDef != null) {
				options.put(optionDef.getName(), optionDef);
			}
		}
		return options;
	}

	public static BooleanOptionDef parseBooleanOptionDef(Element n)
			throws XMLConfigException {
		// If a child tag repeats, the last occurrence wins. The constructor below then receives
		// whatever was collected, including nulls for absent tags, and anything it throws becomes
		// XMLConfigException.
		ArrayList al = getChildElements(n);
		Element node = null;
		BooleanOptionDef booleanOptionDef = null;
		String name = null;
		String help = null;
		Boolean def = null;
		for (int i = 0; i < al.size(); i++) {
			node = (Element) al.get(i);
			String tagName = node.getTagName();
			if ("param-name".equals(tagName)) {
				name = getString(node, true,
						"No name specified for boolean parameter definition");
			} else if ("param-help".equals(tagName)) {
				help = getComment(node);
			} else if ("param-default-value".equals(tagName)) {
				def = getBoolean(node,
						true,
						"Invalid value specified for boolean parameter definition");
			}
		}
		try {
			booleanOptionDef = new BooleanOptionDef(name, def, help);
		} catch (Throwable t) {
			throw new XMLConfigException("Invalid boolean option definition: "
					+ t);
		}
		return booleanOptionDef;
	}

	/**
	 * Help text comes from the first XML comment directly inside param-help, not from its text.
	 * For <param-help><!-- Retry count --></param-help> it returns " Retry count " with the spaces
	 * kept; it returns null when there is no comment child.
	 */
	private static String getComment(Element node) {
		NodeList nl = node.getChildNodes();
		Node n = null;
		for (int i = 0; i < nl.getLength(); i++) {
			n = nl.item(i);
			if (n.getNodeType() == Node.COMMENT_NODE) {
				return n.getNodeValue();
			}
		}
		return null;
	}

	/**
	 * Parse string option definition. Example:
	 * 
	 * <string-parameter type="string"> <param-name>name</param-name>
	 * <param-default-value>toto</param-default-value>
	 * </string-parameter>
	 * 
	 * @throws XMLConfigException
	 */
	public static StringOptionDef parseStringOptionDef(Element n)
			throws XMLConfigException {
		ArrayList al = getChildElements(n);
		Element node = null;
		StringOptionDef stringOptionDef = null;
		String name = null;
		String help = null;
		String def = null;
		for (int i = 0; i < al.size(); i++) {
			node = (Element) al.get(i);
			String tagName = node.getTagName();
			if ("param-name".equals(tagName)) {
				name = getString(node, true,
						"No name specified for string parameter definition");
			} else if ("param-help".equals(tagName)) {
				help = getComment(node);
			} else if ("param-default-value".equals(tagName)) {
				// The message names the parameter only if param-name appeared earlier among the
				// children; otherwise it reads "with name: null".
				def = getString(node, true,
						"Invalid value specified for string parameter definition with name: "
								+ name);
			}
		}
		try {
			stringOptionDef = new StringOptionDef(name, def, help);
		} catch (Throwable t) {
			throw new XMLConfigException("String option with name: " + name
					+ " has not a valid definition: " + t);
		}
		return stringOptionDef;
	}

	/**
	 * Parse an integer option definition.
	 * 
	 * <integer-parameter type="integer"> <param-name>name</param-name>
	 * <param-default-value>50</param-default-value>
	 * <min-value>0</min-value>
	 * <max-value>100</max-value> </integer-parameter>
	 * 
	 * @throws XMLConfigException
	 */
	public static IntegerOptionDef parseIntegerOptionDef(Element n)
			throws XMLConfigException {
		ArrayList al = getChildElements(n);
		Element node = null;
		IntegerOptionDef integerOptionDef = null;
		String name = null;
		String help = null;
		Integer def = null;
		Integer min = null;
		Integer max = null;
		for (int i = 0; i < al.size(); i++) {
			node = (Element) al.get(i);
			String tagName = node.getTagName();
			if ("param-name".equals(tagName)) {
				name = getString(node, true,
						"No name specified for boolean parameter definition");
			} else if ("param-help".equals(tagName)) {
				help = getComment(node);
			} else if ("param-default-value".equals(tagName)) {
				def = getInt(node, true,
						"Invalid value specified for boolean parameter definition with name: "
								+ name);
			} else if ("min-value".equals(tagName)) {
				// min and max are optional and stay null when absent. The constructor receives
				// them as given, and whatever it throws is rewrapped below.
				min = getInt(node, false, null);
			} else if ("max-value".equals(tagName)) {
				max = getInt(node, false, null);
			}
		}
		try {
			integerOptionDef = new IntegerOptionDef(name, def, help, min, max);
		} catch (Throwable t) {
			throw new XMLConfigException("Integer option with name: " + name
					+ " has not a valid definition: " + t);
		}
		return integerOptionDef;
	}

	/**
	 * Parse a select option definition
	 * 
	 * <select-parameter type="select"> <param-name>name</param-name>
	 * <param-default-value>toto</param-default-value>
	 * <param-possible-value>one</param-possible-value>
	 * <param-possible-value>two</param-possible-value>
	 * <param-possible-value>three</param-possible-value> </select-parameter>
	 * 
	 * @throws XMLConfigException
	 */
	public static SelectOptionDef parseSelectOptionDef(Element n)
			throws XMLConfigException {
		ArrayList al = getChildElements(n);
		Element node = null;
		SelectOptionDef selectOptionDef = null;
		String name = null;
		String help = null;
		String def = null;
		// Possible values keep document order: one, two, three yields the list [one, two, three].
		// A value for which the optional getString returns null is dropped.
		List possibleValues = new ArrayList();
		for (int i = 0; i < al.size(); i++) {
			node = (Element) al.get(i);
			String tagName = node.getTagName();
			if ("param-name".equals(tagName)) {
				name = getString(node, true,
						"No name specified for boolean parameter definition");
			} else if ("param-help".equals(tagName)) {
				help = getComment(node);
			} else if ("param-default-value".equals(tagName)) {
				def = getString(node, true,
						"Invalid value specified for boolean parameter definition with name: "
								+ name);
			} else if ("param-possible-value".equals(tagName)) {
				String sDef = getString(node, false, null);
				if (sDef != null) {
					possibleValues.add(sDef);
				}
			}
		}
		try {
			selectOptionDef = new SelectOptionDef(name, def, help,
					possibleValues);
		} catch (Throwable t) {
			throw new XMLConfigException("Select option with name: " + name
					+ " has not a valid definition: " + t);
		}
		return selectOptionDef;
	}

	/**
	 * Parse the global configuration for all agents. Example:
	 * 
	 * <authentication-global-config> <authentication-config> <config-name>PROXY</config-name>
	 * <login-module-config/> </authentication-config> <authentication-config>
	 * <config-name>SERVLET</config-name> </authentication-config>
	 * <default-auth-config> </authentication-global-config>
	 * 
	 * @throws XMLConfigException
	 */
	public Map parseGlobalConfig(Element n, Map loginModuleDefMap)
			throws XMLConfigException {
		ArrayList al = getChildElements(n);
		Element node = null;
		Map ctxMap = new HashMap();
		List authList = null;
		for (int i = 0; i < al.size(); i++) {
			node = (Element) al.get(i);
			String tagName = node.getTagName();
			if ("authentication-config".equals(tagName)) {
				// One-slot list that getLoginModuleList fills from config-name. When the block has
				// several config-names, only the first becomes the key. When it has none, get(0)
				// throws IndexOutOfBoundsException.
				List configName = new ArrayList(1);
				authList = getLoginModuleList(node, configName, false,
						loginModuleDefMap);
				ctxMap.put(configName.get(0), authList);
			} else if ("default-auth-config".equals(tagName)) {
				authList = getLoginModuleList(node, null, true,
						loginModuleDefMap);
				// The default block is stored under the key other, which JaasXMLConfig.getEntry
				// falls back to. A repeated key replaces the earlier list.
				ctxMap.put("other", authList);
			}
		}
		return ctxMap;
	}

	/**
	 * In default mode, config-name children are skipped and contextName is never touched, which is
	 * why parseGlobalConfig can pass null there. Each login-module-config becomes one entry in
	 * document order; JaasXMLConfig sorts by invocation order later.
	 */
	private List getLoginModuleList(Element n, List contextName,
			boolean getDefault, Map loginModuleDefMap)
			throws XMLConfigException {
		ArrayList al = getChildElements(n);
		Element node = null;
		List loginModuleList = new ArrayList();
		for (int i = 0; i < al.size(); i++) {
			node = (Element) al.get(i);
			String tagName = node.getTagName();
			if ("config-name".equals(tagName) && !getDefault) {
				contextName.add(getString(node, true, "Invalid config-name"));
			} else if ("login-module-config".equals(tagName)) {
				LoginModuleInformation lmi = parseLoginModuleConfig(node,
						loginModuleDefMap, true);
				loginModuleList.add(lmi);
			}
		}
		return loginModuleList;
	}

	public static LoginModuleInformation parseLoginModuleConfig(Element n,
			Map loginModuleDefMap, boolean defaults) throws XMLConfigException {
		LoginModuleInformation lmi = new LoginModuleInformation();
		ArrayList al = getChildElements(n);
		Element node = null;
		LoginModuleDefinition lmd = null;
		for (int i = 0; i < al.size(); i++) {
			node = (Element) al.get(i);
			String tagName = node.getTagName();
			// The name must match a definition from login-module-def, otherwise this throws. The
			// class name is copied from that definition rather than read from this block.
			if ("login-module-name".equals(tagName)) {
				String loginModuleName = getString(node, true,
						"No name specified for login module in login-module-config");
				lmd = (LoginModuleDefinition) loginModuleDefMap
						.get(loginModuleName);
				if (lmd == null) {
					throw new XMLConfigException("Unknown login module name : "
							+ loginModuleName);
				}
				lmi.setLoginModuleName(loginModuleName);
				lmi.setClassName(lmd.getClassName());
			} else if ("invokation-order".equals(tagName)) {
				// invokation-order is required and read as an integer; it later decides sort
				// order.
				lmi.setInvokationOrder(getInt(node, true,
						"Invokation order not specified for login module : "
								+ lmi.getLoginModuleName()
								+ " in login-module-config"));
			} else if ("control-flag".equals(tagName)) {
				lmi.setControlFlag(getString(node, true,
						"No controlFlag specified for login module : "
								+ lmi.getLoginModuleName()
								+ " in login-module-config"));
			} else if ("parameter".equals(tagName)) {
				ArrayList alNode = getChildElements(node);
				Element node2 = (Element) alNode.get(0);
				Element node3 = (Element) alNode.get(1);
				String param = getString(node2, true,
						"Invalid parameter-name for login module : "
								+ lmi.getLoginModuleName()
								+ " in login-module-config");
				Map loginModuleOptions = lmd.getOptionsDef();
				// Only parameters declared in the module's parameters-def are accepted.
				if (!loginModuleOptions.containsKey(param)) {
					throw new XMLConfigException(
							"Found unknown parameter in login-module-config : "
									+ param + " for login module : "
									+ lmi.getLoginModuleName());
				}
				String value = getString(node3, true,
						"Invalid parameter-value for parameter-name : " + param
								+ " in login module : "
								+ lmi.getLoginModuleName()
								+ " in login-module-config");
				lmi.addOption(param, value);
			}
		}
		return lmi;
	}

	/**
	 * Only the authentication DTD public identifier is resolved, to the bundled authentication.dtd
	 * resource. Any other identifier, including null, throws RuntimeException and aborts the
	 * parse.
	 */
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		InputSource inputSource = null;
		if ("-//CALTAREX//DTD AUTHENTICATION 1.1//EN".equals(publicId)) {
			inputSource = new InputSource(Config
					.getResourceAsStream("acauth/acauthDTDs/authentication.dtd"));
		} else {
			throw new RuntimeException("Unknown publicId: " + publicId);
		}
		return inputSource;
	}

	/**
	 * All three handlers rethrow, so even a warning stops parsing and reaches parse as
	 * XMLConfigException with its line number.
	 */
	public void error(SAXParseException e) throws SAXParseException {
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXParseException {
		throw e;
	}

	public void warning(SAXParseException e) throws SAXParseException {
		throw e;
	}

	private void printObject(Object o) {
		debug("AuthParser::printObject: " + o);
	}

	private static void debug(String s) {
		Logger.log(3, "AuthParser::debug: " + s);
	}

}
