/*
 * Turns access-control XML bytes into an AccessControlConfig. The constructor takes a
 * DocumentBuilder from the inherited getDocumentBuilder and installs this object as entity
 * resolver and error handler, so the DTD comes from a bundled resource and any SAX warning or
 * error aborts parsing. parse builds the DOM, then parseRoot reads the mode attribute and walks
 * the root's children by tag name, setting default URLs and passing each access-constraint element
 * to parseConstraint, which builds one AccessConstraintWrapper per element. Every auth, deny and
 * error URL met, default or per constraint, is also appended to the config's internal lists;
 * firstpage, replace and original URLs are not. Failures while building the DOM, and an invalid
 * mode, surface as XMLConfigException.
 */
package com.caltarex.proxylet.ac.xml;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.proxylet.ac.constraints.AccessConstraintWrapper;
import com.caltarex.proxylet.ac.utils.AccessControlConfig;
import com.caltarex.proxylet.acauth.xml.XMLConfigException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class AccessControlParser extends Utils implements EntityResolver,
		ErrorHandler {

	/**
	 * One builder per parser instance, configured once in the constructor and reused by every
	 * parse call.
	 */
	private DocumentBuilder parser = null;

	public AccessControlParser() {
		this.parser = getDocumentBuilder();
		// This routes DTD lookups to resolveEntity and all SAX diagnostics to the three handler
		// methods below.
		parser.setEntityResolver(this);
		parser.setErrorHandler(this);
	}

	public AccessControlConfig parse(byte[] xml) throws XMLConfigException {
		Document doc = null;
		// Null or zero-length input is rejected before the DOM parser sees it.
		if ((xml == null) || (xml.length == 0)) {
			throw new XMLConfigException(
					"Invalid configuration. Cannot initialize access control configuration.");
		}

		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(xml);
			doc = parser.parse(inputStream);
		} catch (SAXParseException e) {
			// The stack trace is printed as well as being wrapped with its line number.
			e.printStackTrace();
			throw new XMLConfigException(
					"XML Exception while parsing the access control configuration file: "
							+ e + " at line " + e.getLineNumber());
		} catch (Throwable e) {
			// Catches everything else, including IOException and the RuntimeException
			// resolveEntity throws for an unknown public id, and wraps it using its toString text.
			throw new XMLConfigException(
					"Exception while parsing the access control configuration file: "
							+ e);
		}

		/* parse the Root element access-control */
		Element root = doc.getDocumentElement();
		// A fresh config per call, so repeated parse calls share nothing but the builder.
		AccessControlConfig result = new AccessControlConfig();

		/* parse the root */
		parseRoot(root, result);

		/* return the result of the parsing */
		return result;
	}

	private void parseRoot(Element e, AccessControlConfig result)
			throws XMLConfigException {
		/* root attributes */
		String strMode = e
				.getAttribute("mode");
		try {
			// setMode accepts only firstMatch, permissive or restrictive; anything else becomes an
			// XMLConfigException naming the bad value.
			result.setMode(strMode);
		} catch (NumberFormatException e2) {
			throw new XMLConfigException("Invalid value for access-control-mode: " + strMode);
		}

		/* root elements */
		ArrayList elts = getChildElements(e);
		// Children are handled in document order and unknown tag names are ignored; a repeated
		// element overwrites the single value but appends again to the URL lists.
		for (int i = 0; i < elts.size(); i++) {
			Element elt = (Element) elts.get(i);
			String eltName = elt.getTagName();
			if ("access-control-name".equals(eltName)) {
				result
						.setName(getString(
								elt,
								true,
								"No access-control-name specified for access-control"));
			} else if ("access-control-description".equals(eltName)) {
				result
						.setDescription(getString(elt, false,
								null));
			} else if ("default-auth-url".equals(eltName)) {
				// The name is only set once access-control-name has been read, so a default URL
				// listed before it gets an error message ending in null.
				URL url = getURL(
						elt,
						true,
						"No default-auth-url specified for access-control : "
								+ result.getName());
				result.setDefaultAuthURL(url);
				// The default auth URL also joins the list that collects constraint auth URLs.
				result.addAuthURL(url);
			} else if ("default-deny-url".equals(eltName)) {
				URL url = getURL(
						elt,
						true,
						"No default-deny-url specified for access-control : "
								+ result.getName());
				result.setDefaultDenyURL(url);
				result.addDenyURL(url);
			} else if ("default-error-url".equals(eltName)) {
				URL url = getURL(
						elt,
						true,
						"No default-error-url specified for access-control : "
								+ result.getName());
				result.setDefaultErrorURL(url);
				result.addErrorURL(url);
			} else if ("default-firstpage-url"
					.equals(eltName)) {
				URL url = getURL(
						elt,
						true,
						"No default-firstpage-url specified for access-control : "
								+ result.getName());
				// Unlike the other defaults, the firstpage URL is added to no internal list.
				result.setDefaultFirstpageURL(url);
			} else if ("access-constraint".equals(eltName)) {
				// The config name passed is whatever was read so far, null if the name element
				// comes later.
				AccessConstraintWrapper constraint = parseConstraint(elt,
						result.getName(), result);
				result.addConstraint(constraint);
			}
		}
	}

	private AccessConstraintWrapper parseConstraint(Element e, String confName,
			AccessControlConfig result) throws XMLConfigException {
		/* get the action attribute */
		String actionType = e
				.getAttribute("action");
		/* get the forcefirstpage attribute */
		String forceFirstpage = e
				.getAttribute("forcefirstpage");
		/* create the constraint wrapper & set the action for it */
		AccessConstraintWrapper constraint = new AccessConstraintWrapper();
		// Both attribute values go to the wrapper unchecked; how they are read is left to its
		// setters.
		constraint.setAction(actionType);
		constraint.setForceFirstpage(forceFirstpage);
		/* get the child elements of the constraint */
		ArrayList elts = getChildElements(e);
		/* go through all the elements */
		for (int i = 0; i < elts.size(); i++) {
			Element elt = (Element) elts.get(i);
			String eltName = elt.getTagName();
			if ("access-constraint-name".equals(eltName)) {
				String constraintName = getString(elt, true,
						"No access-constraint-name specified for access-control: "
								+ confName);
				constraint.setName(constraintName);
			} else if ("deny-url"
					.equals(eltName)) {
				// Error messages use the constraint name read so far, so it shows only if
				// access-constraint-name came first.
				URL url = getURL(elt, true,
						"No deny-url specified for access-constraint: "
								+ constraint.getName());
				// The constraint keeps its own deny URL while the config's deny list also gets it
				// on the next step.
				constraint.setDenyURL(url);
				/* add the deny url internally */
				result.addDenyURL(url);
			} else if ("auth-url"
					.equals(eltName)) {
				URL url = getURL(elt, true,
						"No auth-url specified for access-constraint: "
								+ constraint.getName());
				constraint.setAuthURL(url);
				/* add the auth url internally */
				result.addAuthURL(url);
			} else if ("firstpage-url"
					.equals(eltName)) {
				URL url = getURL(elt, true,
						"No firstpage-url specified for access-constraint: "
								+ constraint.getName());
				constraint.setFirstpageURL(url);
			} else if ("replace-url-pattern"
					.equals(eltName)) {
				URL url = getURL(elt, true,
						"No replace-url specified for access-constraint: "
								+ constraint.getName());
				constraint.setReplaceURL(url);
			} else if ("original-url-pattern"
					.equals(eltName)) {
				URL url = getURL(elt, true,
						"No original-url specified for access-constraint: "
								+ constraint.getName());
				constraint.setOriginalURL(url);
			} else if ("auth-config-entry"
					.equals(eltName)) {
				String testedOA = getString(elt, false, null);
				// When getString yields null the entry falls back to "other".
				if (testedOA == null) {
					testedOA = "other";
				}
				constraint.setAuthConfigEntry(testedOA);
			} else if ("access-constraint-description"
					.equals(eltName)) {
				String description = getString(elt, false, null);
				constraint.setDescription(description);
			} else if ("criterion"
					.equals(eltName)) {
				constraint.setCriterion(parseCriterion(elt, constraint.getName(), confName));
			}
		}
		return constraint;
	}

	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		// Only this one public id resolves, to the DTD under acauth/; any other id throws
		// RuntimeException, which parse wraps in XMLConfigException.
		if ("-//CALTAREX//DTD ACCESS_CONTROL 1.1//EN".equals(publicId)) {
			return new InputSource(Config.getResourceAsStream("acauth/"
					+ DTD_ACCESS_CONTROL));
		}
		throw new RuntimeException("Unknown publicId: " + publicId);
	}

	/**
	 * Rethrowing makes recoverable errors stop the parse as fatal ones do, and parse reports them
	 * with their line number.
	 */
	public void error(SAXParseException ex) throws SAXParseException {
		throw ex;
	}

	public void fatalError(SAXParseException ex) throws SAXParseException {
		throw ex;
	}

	/**
	 * Even warnings abort the parse.
	 */
	public void warning(SAXParseException ex) throws SAXParseException {
		throw ex;
	}

	/**
	 * Logger function
	 */
	private void debug(String msg) {
		// Logged at level 3 with a fixed AccessControlParser prefix.
		Logger.log(this, 3, "Auth - AccessControlParser::" + msg);
	}

}
