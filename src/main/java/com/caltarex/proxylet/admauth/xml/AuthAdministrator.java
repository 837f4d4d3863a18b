/*
 * Loads an authentication configuration XML, chosen by file name and platform ID, into a DOM
 * Document through AuthParser, then finds or edits elements in it by tag name and by the trimmed
 * text of child elements. Every public method loads a fresh document, so no state is shared
 * between calls; within one call the Document is passed from helper to helper. Lookups go from an
 * authentication-config (by config-name, with "other" meaning the default config) to a
 * login-module-config (by login-module-name) to a parameter (by parameter-name). Public mutators
 * write the whole edited tree back through saveDocument. The protected document-level mutators
 * only change and return the Document, leaving saving to the caller.
 */
package com.caltarex.proxylet.admauth.xml;

import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.proxylet.acauth.utils.Pair;
import com.caltarex.proxylet.acauth.xml.XMLConfigException;
import com.caltarex.proxylet.acauth.xml.XMLUtils;
import com.caltarex.proxylet.admacauth.XMLStringConverter;
import com.caltarex.proxylet.admauth.exceptions.AdmAuthException;
import com.caltarex.proxylet.admauth.utils.AuthConfig;
import com.caltarex.proxylet.auth.interfaces.AuthXMLConstants;
import com.caltarex.proxylet.auth.utils.LoginModuleDefinition;
import com.caltarex.proxylet.auth.utils.LoginModuleInformation;
import com.caltarex.proxylet.auth.utils.LoginModuleOption;
import com.caltarex.proxylet.auth.xml.AuthParser;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class manipulates authentication XML file. It permits the extraction and modification of XML file elements.
 * 
 */
public class AuthAdministrator
    implements AuthXMLConstants
{
    /**
     * Tag of each named authentication configuration. Lookups, inserts and removals of named
     * configs all go through this tag.
     */
    private static final String AUTH_CONFIG_TAG_NAME = "authentication-config";
    /**
     * Tag of the default configuration, which getAuthConfigElement returns for the name "other"
     * and which the getAuthConfigs methods append after the named configs.
     */
    private static final String DEFAULT_AUTH_CONFIG_TAG_NAME = "default-auth-config";

    /**
     * Prints the message to stderr and then the stack trace. Nothing is rethrown, so the caller
     * carries on with whatever value it already had.
     */
    protected static void error(String msg, Exception e)
    {
        System.err.println(msg);
        e.printStackTrace();
    }

    /**
     * This method and debug both print to stdout every time. There is no level switch, so every
     * message in this class reaches the console.
     */
    protected static void warn(String msg)
    {
        System.out.println(msg);
    }

    protected static void error(String msg)
    {
        System.err.println(msg);
    }

    protected static void debug(String msg)
    {
        System.out.println(msg);
    }

    /**
     * Reads the configuration bytes for this file and platform through XMLUtils, parses them with
     * a new AuthParser and returns the resulting tree. A read or parse failure is printed and
     * gives null. Only the two getAuthConfigs methods test for null; the other callers use the
     * result directly.
     */
    protected static Document getDocument(String fileName, String platformID)
    {
        AuthParser parser = new AuthParser();
        Document doc = null;
        try {
            byte[] xml = XMLUtils.getAuthConfigAsByte(fileName, platformID);
            parser.parse(xml);
            doc = parser.getDocument();
        }
        catch (ConfigException e) {
            e.printStackTrace();
            error("An error occured when trying to read authentication configuration file : " + fileName);
        }
        catch (XMLConfigException e) {
            e.printStackTrace();
            error("An error occured when trying to parse authentication configuration file : " + fileName);
        }
        return doc;
    }

    /**
     * Keeps direct children only, and of those only element nodes, so whitespace text and comments
     * between tags are skipped. Document order is kept, and a parent with no element children
     * gives an empty list.
     */
    protected static ArrayList getChildElements(Node parent) {
		ArrayList al = new ArrayList();
		NodeList ll = parent.getChildNodes();
		for (int i = 0; i < ll.getLength(); i++) {
			Node n = ll.item(i);
			if (AuthAdministrator.isElement(n)) {
				al.add(n);
			}
		}
		return al;
	}

    /**
     * Collects every login-module-config element at any depth in the document, in document order.
     */
    protected static ArrayList getLoginModuleConfigs(Document doc)
    {
        NodeList l = doc.getElementsByTagName("login-module-config");
        ArrayList c = new ArrayList();
        for (int i = 0; i < l.getLength(); i++) {
            Node elt = l.item(i);
            if (isElement(elt)) {
                c.add(elt);
            }
        }
        return c;
    }

    protected static boolean isElement(Node node) {
        return Node.ELEMENT_NODE == node.getNodeType();
    }

    /**
     * For each login-module-config in the document, this scans its direct child elements for one
     * whose trimmed tag is login-module-config and which has a login-module child with text equal
     * to loginModuleName. On the first such child the outer element is added and the break stops
     * the scan, so each outer element appears at most once.
     */
    protected static ArrayList getLoginModuleConfigsForLM(Document doc, String loginModuleName)
    {
        ArrayList l = getLoginModuleConfigs(doc);
        ArrayList c = new ArrayList();
        for (int i = 0; i < l.size(); i++) {
            Element elt = (Element) l.get(i);
            ArrayList childs = getChildElements(elt);
            for (int j = 0; j < childs.size(); j++) {
                Element child = (Element) childs.get(j);
                if (child.getTagName() != null
                        && "login-module-config".equals(child.getTagName().trim())) {
                    if (matchNode(child, new Pair("login-module", loginModuleName))) {
                        c.add(elt);
                        break;
                    }
                }
            }
        }
        return c;
    }

    /**
     * Loads the document, finds the named login-module among the definitions and parses it into a
     * LoginModuleDefinition. Gives null when the name is not found, or when parsing fails after
     * the error is printed.
     */
    public static LoginModuleDefinition getLoginModuleDef(String fileName, String loginModuleName, String platformID)
    {
        Document doc = AuthAdministrator.getDocument(fileName, platformID);
        Element elt = getLoginModuleDefElement(doc, loginModuleName);
        if (elt == null) {
            return null;
        }
        LoginModuleDefinition def = null;
        try {
            def = AuthParser.parseLoginModuleDef(elt);
        }
        catch (XMLConfigException e) {
            error("An error occured while trying to parse login-module-def element: " + e);
        }
        return def;
    }

    /**
     * Only the first login-module-def element is searched, so the document must contain one.
     * Within it, the first name descendant of each login-module is compared exactly, case
     * included, with loginModuleName. The first match is returned, or null if none matches.
     */
    public static Element getLoginModuleDefElement(Document doc, String loginModuleName)
    {
        Element loginModuleDefinitionsElement = (Element) doc.getElementsByTagName("login-module-def").item(0);
        NodeList l = loginModuleDefinitionsElement.getElementsByTagName("login-module");
        for (int i = 0; i < l.getLength(); i++) {
            Element elt = (Element) l.item(i);
            if (loginModuleName.equals(XMLUtils.getString((Element) elt.getElementsByTagName("name").item(0)))) {
                return elt;
            }
        }
        return null;
    }

    /**
     * Resolves config name and module name to one login-module-config element and parses it
     * against the map of definitions built from the first login-module-def. The options come from
     * the parsed LoginModuleInformation. The result is null when the config or module is missing,
     * or when parsing fails and leaves lmi unset.
     */
    public static List getOptionsForLoginModuleConfig(String fileName, String loginModuleName, String platformID,
            String configName)
    {
        // get document
        Document doc = getDocument(fileName, platformID);
        // get login module config element
        Element lmConfigElement = getLoginModuleConfigElement(doc, configName, loginModuleName);
        if (lmConfigElement == null) {
            return null;
        }
        // get login module definition element
        LoginModuleInformation lmi = null;
        Element lmDefElement = (Element) doc.getElementsByTagName("login-module-def").item(0);
        try {
            Map lmdmap = AuthParser.parseLoginModuleDefMap(lmDefElement);
            // parse login module config
            lmi = AuthParser.parseLoginModuleConfig(lmConfigElement, lmdmap, false);
        }
        catch (XMLConfigException e) {
            e.printStackTrace();
        }
        if (lmi == null) {
            return null;
        }
        return lmi.getOptions();
    }

    /**
     * Returns the option objects parsed from the parameters-def of the named definition, in the
     * iteration order of the map AuthParser returns. The result is null when the module is not
     * defined or parsing fails. It is an empty list when the definition has no parameters-def or
     * has more than one.
     */
    public static List getOptionsForLoginModuleDef(String fileName, String loginModuleName, String platformID)
    {
        Document doc = getDocument(fileName, platformID);
        List l = new ArrayList();
        Element elt = getLoginModuleDefElement(doc, loginModuleName);
        if (elt == null) {
            return null;
        }
        NodeList l2 = elt.getElementsByTagName("parameters-def");
        // Exactly one parameters-def descendant is required. With zero or several, the list stays
        // empty and is still returned.
        if (l2.getLength() == 1) {
        Map optionsMap = null;
        try {
                optionsMap = AuthParser.parseLoginModuleDefOptions((Element) l2.item(0));
        }
        catch (XMLConfigException e) {
            e.printStackTrace();
            return null;
        }
        if (optionsMap != null) {
            Iterator it = optionsMap.values().iterator();
            for (; it.hasNext();) {
                l.add(it.next());
                }
            }
        }
        return l;
    }

    /**
     * Collects the text of every parameter-name descendant of the named definition, at any depth
     * and in document order, as read by XMLUtils.getString. The result is null when the module is
     * not defined and empty when it has no parameters.
     */
    public static List getOptionNamesForLoginModuleDef(String fileName, String loginModuleName, String platformID)
    {
        Document doc = getDocument(fileName, platformID);
        List l = new ArrayList();
        Element elt = getLoginModuleDefElement(doc, loginModuleName);
        if (elt == null) {
            return null;
        }
        NodeList l2 = elt.getElementsByTagName("parameter-name");
        for (int i = 0; i < l2.getLength(); i++) {
            Element elt2 = (Element) l2.item(i);
            l.add(XMLUtils.getString(elt2));
        }
        return l;
    }

    /**
     * Parse failures are printed and give null. A config name absent from the parsed global
     * config also gives null, via Map.get.
     */
    public static List getLoginModulesForConfig(String fileName, String configName, String platformID)
    {
        Document doc = getDocument(fileName, platformID);
        NodeList configs = doc.getElementsByTagName("authentication-global-config");
        NodeList lmds = doc.getElementsByTagName("login-module-def");
        // Only the first global config and the first definitions block are used. The definitions
        // map is built first because parseGlobalConfig takes it along with the global config
        // element.
        Element conf = (Element) configs.item(0);
        Element lmd = (Element) lmds.item(0);
        AuthParser p = new AuthParser();
        Map m = null;
        try {
        		Map lmmap = AuthParser.parseLoginModuleDefMap(lmd);
        		m = p.parseGlobalConfig(conf, lmmap);
        } catch (XMLConfigException e) {
            e.printStackTrace();
        }
        if (m == null) {
            return null;
        }
        return (List)m.get(configName);
}

    /**
     * Parses the first login-module-def into a map and returns its values in the map's key
     * iteration order. The result is null if parsing fails. The document must load and must
     * contain a login-module-def element, because the code dereferences both directly.
     */
    public static List getLoginModuleDefs(String fileName, String platformID)
    {
        List loginModuleDefinitions = new ArrayList();
        Node node = getDocument(fileName, platformID).getElementsByTagName("login-module-def").item(0);
        Element lmdElement = null;
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            debug("loginModuleDefinitions is not an element!");
            return null;
        }
        lmdElement = (Element) node;
        Map moduleDefMap = null;
        try {
            moduleDefMap = AuthParser.parseLoginModuleDefMap(lmdElement);
        }
        catch (XMLConfigException e) {
            debug("An exception occured while trying to read xml document: " + e.getMessage());
            return null;
        }
        // Each value is fetched by its own key, so the list holds exactly one definition per key
        // in the map.
        for (Iterator iter = moduleDefMap.keySet().iterator(); iter.hasNext();) {
            loginModuleDefinitions.add(moduleDefMap.get(iter.next()));
        }
        return loginModuleDefinitions;
    }

    /**
     * Appends the new login-module as the last child of the first login-module-def. The Document
     * is changed in place and returned unsaved, so the caller must pass it to saveDocument to
     * persist it.
     */
    protected static Document addLoginModuleDef(Document doc, LoginModuleDefinition lm)
    {
        Element lmEl = createLoginModuleElement(doc, lm);
        Node lmdEl = doc.getElementsByTagName("login-module-def").item(0);
        lmdEl.appendChild(lmEl);
        return doc;
    }

    /**
     * Finds the login-module whose name and classname both equal oldLm's and puts the element
     * built from newLm in its place, so its position among the definitions is kept. Nothing is
     * saved here.
     */
    protected static Document updateLoginModuleDef(Document doc, LoginModuleDefinition newLm,
            LoginModuleDefinition oldLm)
    {
        Node lmdEl = doc.getElementsByTagName("login-module-def").item(0);
        Node lmOld = getLoginModule(doc, oldLm);
        Element newLmEl = createLoginModuleElement(doc, newLm);
        if (lmOld == null) {
            debug("Cannot find old loginModule. Nothing done");
        }
        else {
            try {
                // replaceChild needs lmOld to be a direct child of the first login-module-def.
                // getLoginModule searches the whole document, so a match under another parent
                // raises a DOMException, which is printed as a warning and leaves the tree
                // unchanged.
                lmdEl.replaceChild(newLmEl, lmOld);
            }
            catch (DOMException e) {
                warn(e.getMessage());
            }
        }
        return doc;
    }

    /**
     * The name "other" goes straight to the default config, which may itself be null. Any other
     * name is matched exactly, case included, against the direct config-name child of each
     * authentication-config, and the first match wins. Null when nothing matches.
     */
    public static Element getAuthConfigElement(Document doc, String authConfigName)
    {
        NodeList l = doc.getElementsByTagName(AUTH_CONFIG_TAG_NAME);
        if ("other".equals(authConfigName)) {
            return getDefaultAuthConfigElement(doc);
        }
        for (int i = 0; i < l.getLength(); i++) {
            Element eltN = (Element) l.item(i);
            ArrayList childElements = XMLUtils.getChildElements(eltN);
            for (int j = 0; j < childElements.size(); j++) {
                Element node = (Element) childElements.get(j);
                if (node.getTagName().equals("config-name")) {
                    if (authConfigName.equals(XMLUtils.getString(node))) {
                        return eltN;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first default-auth-config in document order, or null when the document has none.
     */
    public static Element getDefaultAuthConfigElement(Document doc)
    {
        NodeList l = doc.getElementsByTagName(DEFAULT_AUTH_CONFIG_TAG_NAME);
        if (l.getLength() < 1) {
            return null;
        }
        return (Element) l.item(0);
    }

    /**
     * Looks at every parameter-name at any depth under the module config and returns the parent of
     * the first one whose text equals optionName. That parent is the parameter element that
     * updateOption replaces. Null when no name matches.
     */
    public static Element getOptionElement(Element lmConfigElement, String optionName)
    {
        NodeList paramNameList = lmConfigElement.getElementsByTagName("parameter-name");
        for (int i = 0; i < paramNameList.getLength(); i++) {
            Element paramNameElement = (Element) paramNameList.item(i);
            if (optionName.equals(XMLUtils.getString(paramNameElement))) {
                return (Element) paramNameElement.getParentNode();
            }
        }
        return null;
    }

    /**
     * Chains the config and module lookup with the option lookup. Null comes back as soon as
     * either level is missing.
     */
    public static Element getOptionElement(Document doc, String configName, String lmName, String optionName)
    {
        Element lmConfigElement = getLoginModuleConfigElement(doc, configName, lmName);
        if (lmConfigElement == null) {
            return null;
        }
        return getOptionElement(lmConfigElement, optionName);
    }

    /**
     * Returns the first login-module-config at any depth under eltConf whose direct
     * login-module-name child has text exactly equal to lmName, or null when none does.
     */
    public static Element getLoginModuleConfigElement(Element eltConf, String lmName)
    {
        NodeList l = eltConf.getElementsByTagName("login-module-config");
        for (int i = 0; i < l.getLength(); i++) {
            Element eltN = (Element) l.item(i);
            ArrayList childElements = XMLUtils.getChildElements(eltN);
            for (int j = 0; j < childElements.size(); j++) {
                Element node = (Element) childElements.get(j);
                if (node.getTagName().equals("login-module-name")) {
                    if (lmName.equals(XMLUtils.getString(node))) {
                        return eltN;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Because getAuthConfigElement maps "other" to the default config, the name "other" searches
     * the modules of the default configuration.
     */
    public static Element getLoginModuleConfigElement(Document doc, String configName, String loginModuleName)
    {
        Element authConfigElement = getAuthConfigElement(doc, configName);
        if (authConfigElement == null) {
            return null;
        }
        return getLoginModuleConfigElement(authConfigElement, loginModuleName);
    }

    /**
     * Rejects a name already used by any config-name in the document with an AdmAuthException. The
     * new config has only a config-name child. It is inserted before the first existing
     * authentication-config, so configs A, B become C, A, B after adding C. The whole document is
     * then saved.
     */
    public static void addAuthConfig(String fileName, String configName, String platformID)
        throws AdmAuthException
    {
        Document doc = getDocument(fileName, platformID);
        // check that auth config name is not already used
        NodeList l = doc.getElementsByTagName("config-name");
        for (int i = 0; i < l.getLength(); i++) {
            Element elt = (Element) l.item(i);
            if (configName.equals(XMLUtils.getString(elt))) {
                throw new AdmAuthException("Invalid name: " + configName + " already exits");
            }
        }
        // create and add new authentication configuration
        Node entryNode = doc.getElementsByTagName(AUTH_CONFIG_TAG_NAME).item(0);
        Element newAuthConfigElement = createAuthConfigElement(doc, configName);
        // With no named config yet, the new one goes in as the first child of the first
        // authentication-global-config, which must then exist.
        if (entryNode == null) {
            // ugly, should think about a better solution
            Node authGlobalConfigNode = doc.getElementsByTagName("authentication-global-config").item(0);
            // An empty global config has no first child, so the new element is appended instead.
            // Otherwise it goes ahead of whatever comes first, whitespace text included.
            Node firstChild = authGlobalConfigNode.getFirstChild();
            if (firstChild != null) {
                authGlobalConfigNode.insertBefore(newAuthConfigElement, firstChild);
            }
            else {
                authGlobalConfigNode.appendChild(newAuthConfigElement);
            }
        }
        else {
            // insert new node before the first authentication configuration
            // entry
            entryNode.getParentNode().insertBefore(newAuthConfigElement, entryNode);
        }
        saveDocument(doc, fileName, platformID);
    }

    /**
     * Builds a parameter holding parameter-name and parameter-value text and appends it after the
     * existing children of the module config. No existing parameter of the same name is looked
     * for. Nothing is saved when the config or the module is missing.
     */
    public static void addOptionForLMConfig(String fileName, String configName, String loginModuleName,
            LoginModuleOption option, String platformID) throws AdmAuthException
    {
        Document doc = AuthAdministrator.getDocument(fileName, platformID);
        Element lmConfigElement = getLoginModuleConfigElement(doc, configName, loginModuleName);
        if (lmConfigElement == null) {
            return;
        }
        Element paramElement = doc.createElement("parameter");
        Element paramNameElement = doc.createElement("parameter-name");
        paramNameElement.appendChild(doc.createTextNode(option.getName()));
        Element paramValue = doc.createElement("parameter-value");
        paramValue.appendChild(doc.createTextNode(option.getValue()));
        paramElement.appendChild(paramNameElement);
        paramElement.appendChild(paramValue);
        lmConfigElement.appendChild(paramElement);
        saveDocument(doc, fileName, platformID);
    }

    /**
     * Builds a detached authentication-config holding only a config-name text child. It stays
     * outside the tree until the caller inserts it.
     */
    public static Element createAuthConfigElement(Document doc, String authConfigName)
    {
        Element entryEl = doc.createElement(AUTH_CONFIG_TAG_NAME);
        Element configName = doc.createElement("config-name");
        configName.appendChild(doc.createTextNode(authConfigName));
        entryEl.appendChild(configName);
        return entryEl;
    }

    /**
     * Appends the element that lmi builds for this document to the end of the named config, so the
     * new module comes after the existing ones. For "other" it lands in the default config. When
     * the config is missing, the method returns without saving.
     */
    public static void addLoginModule(String fileName, String configName, LoginModuleInformation lmi, String platformId)
        throws AdmAuthException
    {
        Document doc = AuthAdministrator.getDocument(fileName, platformId);
        Element authConfigElement = getAuthConfigElement(doc, configName);
        if (authConfigElement == null) {
            return;
        }
        authConfigElement.appendChild(lmi.toElement(doc));
        saveDocument(doc, fileName, platformId);
    }

    /**
     * The option's own name is the lookup key, so this replaces the value of an existing parameter
     * but cannot rename it. The new element takes the old one's place under the same parent.
     * Nothing is saved when the option is not found or newOpt builds no element.
     */
    public static void updateOption(String fileName, String configName, String loginModuleName,
            LoginModuleOption newOpt, String platformID) throws AdmAuthException
    {
        Document doc = AuthAdministrator.getDocument(fileName, platformID);
        Element optionElement = getOptionElement(doc, configName, loginModuleName, newOpt.getName());
        if (optionElement == null) {
            return;
        }
        Node lmConfNode = optionElement.getParentNode();
        // The element is created by the document that owns the node being replaced, because DOM
        // replaceChild rejects a node owned by another document.
        Element newElt = newOpt.toElement(lmConfNode.getOwnerDocument());
        if (newElt == null) {
            debug("New option element is null. Cannot update option");
            return;
        }
        lmConfNode.replaceChild(newElt, optionElement);
        saveDocument(doc, fileName, platformID);
    }

    /**
     * Replaces the first login-module-config for loginModuleName in place, keeping its position.
     * Nothing is saved when the config or module is not found, or when newLmi yields no element.
     */
    public static void updateLoginModule(String fileName, String configName, String loginModuleName,
            LoginModuleInformation newLmi, String platformID) throws AdmAuthException
    {
        Document doc = AuthAdministrator.getDocument(fileName, platformID);
        Element lmconfElt = getLoginModuleConfigElement(doc, configName, loginModuleName);
        if (lmconfElt == null) {
            return;
        }
        Node authConfNode = lmconfElt.getParentNode();
        // The direct parent of the old module config receives the replacement, so replaceChild
        // below can swap the two in place.
        Element newElt = newLmi.toElement(authConfNode.getOwnerDocument());
        if (newElt == null) {
            debug("new login module config is null. Cannot update login module config");
            return;
        }
        authConfNode.replaceChild(newElt, lmconfElt);
        saveDocument(doc, fileName, platformID);
    }

    /**
     * Removes every parameter of that name. A missing config or module returns without saving.
     */
    public static void removeOption(String fileName, String configName, String loginModuleName, String optionName,
            String platformID) throws AdmAuthException
    {
        Document doc = AuthAdministrator.getDocument(fileName, platformID);
        Element authConf = getLoginModuleConfigElement(doc, configName, loginModuleName);
        if (authConf == null) {
            return;
        }
        // Parameters are searched at any depth under the module config. Only the first
        // parameter-name inside each one is compared.
        NodeList l = authConf.getElementsByTagName("parameter");
        // Worked trace for parameters [x, x, y] and optionName x: at i=0 the first x is removed
        // and i drops to -1, so i is 0 again. The second x now stands at 0 and is removed the same
        // way. Then y at 0 is kept and the loop ends. The document is saved even when nothing
        // matched.
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            NodeList l2 = e.getElementsByTagName("parameter-name");
            Element q = (Element) l2.item(0);
            if (optionName.equals(XMLUtils.getString(q))) {
                e.getParentNode().removeChild(e);
                // the list is live: the next parameter now stands at i
                i--;
            }
        }
        saveDocument(doc, fileName, platformID);
    }

    /**
     * Removes only the first login-module-config under the named config whose first
     * login-module-name descendant matches, and the break stops after that one removal. The
     * document is saved even when no module matched. It is not saved when the config itself is
     * missing.
     */
    public static void removeLoginModule(String fileName, String configName, String loginModuleName, String platformID)
        throws AdmAuthException
    {
        Document doc = AuthAdministrator.getDocument(fileName, platformID);
        Element authConf = getAuthConfigElement(doc, configName);
        if (authConf == null) {
            return;
        }
        NodeList l = authConf.getElementsByTagName("login-module-config");
        for (int i = 0; i < l.getLength(); i++) {
            Node n = l.item(i);
            Element e = (Element) n;
            NodeList l2 = e.getElementsByTagName("login-module-name");
            Element q = (Element) l2.item(0);
            if (loginModuleName.equals(XMLUtils.getString(q))) {
                n.getParentNode().removeChild(n);
                break;
            }
        }
        saveDocument(doc, fileName, platformID);
    }

    /**
     * Removes the first authentication-config whose first config-name descendant has text equal to
     * configName, then saves. The default config has another tag, so it is never removed here.
     * When no name matches, the unchanged document is still saved. Each authentication-config
     * scanned before the match must contain a config-name.
     */
    public static void removeAuthConfig(String fileName, String configName, String platformID)
        throws AdmAuthException
    {
        Document doc = AuthAdministrator.getDocument(fileName, platformID);
        NodeList l = doc.getElementsByTagName(AUTH_CONFIG_TAG_NAME);
        for (int i = 0; i < l.getLength(); i++) {
            Node n = l.item(i);
            Element e = null;
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                debug("authentication config is not an element. Cannot delete authentication configuration!");
                return;
            }
            e = (Element) n;
            Node q = e.getElementsByTagName("config-name").item(0);
            if (q.getNodeType() != Node.ELEMENT_NODE) {
                debug("auth-config is not an element. Cannot delete authentication configuration!");
                return;
            }
            if (configName.equals(XMLUtils.getString((Element) q))) {
                n.getParentNode().removeChild(n);
                break;
            }
        }
        saveDocument(doc, fileName, platformID);
    }

    /**
     * Rewrites the whole file from the in-memory document, with the XML declaration and DOCTYPE
     * prepended as literal text. The declaration says ISO-8859-1. A save failure is logged and
     * thrown as an AdmAuthException.
     */
    protected static void saveDocument(Document doc, String fileName, String platformID)
        throws AdmAuthException
    {
        String xmlheader = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<!DOCTYPE authentication PUBLIC \"-//CALTAREX//DTD AUTHENTICATION 1.1//EN\" \"http://www.authconfig.example\">";
        // Only the root element is handed to XMLStringConverter. Its string follows the literal
        // header directly, with no newline after the DOCTYPE, and the combined text replaces the
        // stored configuration.
        Element authChild = doc.getDocumentElement();
        String xmlStr = XMLStringConverter.convertElement(authChild);
        xmlStr = xmlheader + xmlStr;
        try {
            XMLUtils.saveAuthConfig(xmlStr, fileName, platformID);
        }
        catch (Exception e) {
            error("An exception occured when trying to save authentication configuration: " + fileName);
            e.printStackTrace();
            throw new AdmAuthException("Could not save the authentication configuration: " + e.getMessage());
        }
    }

    /**
     * Builds the full element, holding the entry name and one login-module-config per module, and
     * inserts it before the first default-auth-config under the first global config. With no
     * default config the reference node is null, so insertBefore appends at the end. Nothing is
     * saved.
     */
    protected static Document addAuthConfig(Document doc, AuthConfig newEntry)
    {
        Element entryEl = createAuthConfigElement(doc, newEntry);
        Node node = doc.getElementsByTagName("authentication-global-config").item(0);
        Node dfEl = doc.getElementsByTagName(DEFAULT_AUTH_CONFIG_TAG_NAME).item(0);
        node.insertBefore(entryEl, dfEl);
        return doc;
    }

    /**
     * Each matched entry is replaced by its own copy of the newly built element. A DOMException is
     * logged and the loop moves on.
     */
    protected static Document updateAuthConfig(Document doc, AuthConfig newEntry, AuthConfig oldEntry)
    {
        Node ace = doc.getElementsByTagName("authentication-global-config").item(0);
        ArrayList entryNodes = getAuthConfigNodes(doc, oldEntry);
        // Only one replacement element is built. Each match below receives a deep copy of it.
        Element newEntryEl = createAuthConfigElement(doc, newEntry);
        if (entryNodes == null) {
            debug("Cannot find oldConfig. Nothing done");
        }
        else {
            for (int i = 0; i < entryNodes.size(); i++) {
                Node n = (Node) entryNodes.get(i);
                try {
                    // A DOM node can sit in only one place, so inserting the same element twice
                    // would move it away from the first spot. A matched entry that is not a direct
                    // child of the first global config raises a DOMException, which is printed,
                    // and the loop goes on to the next entry.
                    ace.replaceChild(newEntryEl.cloneNode(true), n);
                }
                catch (DOMException e) {
                    warn(e.getMessage());
                }
            }
        }
        return doc;
    }

    /**
     * The constructor takes the class name first and the module name second, the reverse of this
     * method's parameter order.
     */
    public LoginModuleDefinition getLM(String loginModuleName, String className)
    {
        return new LoginModuleDefinition(className, loginModuleName);
    }

    /**
     * Returns the first login-module anywhere in the document whose name and classname children
     * both equal lm's values after trimming, or null when none does.
     */
    protected static Node getLoginModule(Document doc, LoginModuleDefinition lm)
    {
        String name = lm.getLoginModuleName();
        String cName = lm.getClassName();
        NodeList l = doc.getElementsByTagName("login-module");
        ArrayList p = new ArrayList(2);
        Pair p1 = new Pair("name", name);
        Pair p2 = new Pair("classname", cName);
        p.add(p1);
        p.add(p2);
        return getNode(l, p);
    }

    /**
     * Case-insensitive match with an optional "*" at either end. "*AUTH*" matches "myauthconf"
     * because it contains AUTH. "AD*" matches "admin" as a prefix, "*CONF" matches as a suffix,
     * and without stars both strings must be equal. A lone "*" would call substring(1, 0), which
     * throws, so getAuthConfigs sends it to the unfiltered overload first. Both arguments must be
     * non-null.
     */
    private static boolean matchCriterion(String expr, String ref)
    {
        expr = expr.toUpperCase();
        ref = ref.toUpperCase();
        if (expr.startsWith("*")) {
            if (expr.endsWith("*")) {
                // contains
                String substring = expr.substring(1, expr.length() - 1);
                return (ref.indexOf(substring) >= 0);
            }
            // end with
            String substring = expr.substring(1);
            return ref.endsWith(substring);
        }
        if (expr.endsWith("*")) {
            // start with
            String substring = expr.substring(0, expr.length() - 1);
            return ref.startsWith(substring);
        }
        return (expr.equals(ref));
    }

    /**
     * A null, blank or "*" filter (after trimming) returns every config. Any other filter goes to
     * matchCriterion as given, untrimmed. The named configs are tested in document order and the
     * default config last, and the result is null when the file cannot be read.
     */
    public static ArrayList getAuthConfigs(String fileName, String filter, String platformID)
    {
        if (filter == null || "".equals(filter.trim()) || "*".equals(filter.trim())) {
            return getAuthConfigs(fileName, platformID);
        }
        Document doc = AuthAdministrator.getDocument(fileName, platformID);
        if (doc == null) {
            error("Cannot retrieve authentication file: " + fileName);
            return null;
        }
        ArrayList authConfigs = new ArrayList();
        NodeList l = doc.getElementsByTagName(AUTH_CONFIG_TAG_NAME);
        if (l != null) {
            for (int i = 0; i < l.getLength(); i++) {
                Node n = l.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    AuthConfig ent = new AuthConfig((Element) n);
                    if (matchCriterion(filter, ent.getName())) {
                        authConfigs.add(ent);
                    }
                }
                else {
                    debug("authConfigNode is not an element!");
                }
            }
        }
        else {
            debug("Cannot find any auth configuration for file: " + fileName);
        }
        l = doc.getElementsByTagName(DEFAULT_AUTH_CONFIG_TAG_NAME);
        // The default config takes part only when exactly one default-auth-config exists. With
        // zero or several, a message is printed and none is added.
        if (l != null && l.getLength() == 1) {
            Node n = l.item(0);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                AuthConfig ent = new AuthConfig((Element) n);
                if (matchCriterion(filter, ent.getName())) {
                    authConfigs.add(ent);
                }
            }
            else {
                debug("defaultConfigNode is not an element!");
            }
        }
        else {
            debug("Cannot find any default auth configuration for file: " + fileName);
        }
        return authConfigs;
    }

    /**
     * Returns all named configs in document order followed by the single default config, each
     * wrapped in an AuthConfig. The result is null when the document cannot be loaded.
     */
    public static ArrayList getAuthConfigs(String fileName, String platformID)
    {
        Document doc = AuthAdministrator.getDocument(fileName, platformID);
        if (doc == null) {
            error("Cannot retrieve authentication file: " + fileName);
            return null;
        }
        ArrayList authConfigs = new ArrayList();
        NodeList l = doc.getElementsByTagName(AUTH_CONFIG_TAG_NAME);
        if (l != null) {
            for (int i = 0; i < l.getLength(); i++) {
                Node n = l.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    AuthConfig ent = new AuthConfig((Element) n);
                    authConfigs.add(ent);
                }
                else {
                    debug("authConfigNode is not an element!");
                }
            }
        }
        else {
            debug("Cannot find any auth configuration for file: " + fileName);
        }
        l = doc.getElementsByTagName(DEFAULT_AUTH_CONFIG_TAG_NAME);
        if (l != null && l.getLength() == 1) {
            Node n = l.item(0);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                AuthConfig ent = new AuthConfig((Element) n);
                authConfigs.add(ent);
            }
            else {
                debug("defaultConfigNode is not an element!");
            }
        }
        else {
            debug("Cannot find any default auth configuration for file: " + fileName);
        }
        return authConfigs;
    }

    /**
     * Finds the authentication-config elements whose nx_auth_config_entry child has the text of
     * ace's name. It then keeps a candidate only if every module in ace has a matching
     * login-module-config child on name, invocation order and control flag. Extra module configs
     * in the element do not prevent a match. When ace has no modules, no candidate is kept and the
     * list is empty.
     */
    protected static ArrayList getAuthConfigNodes(Document doc, AuthConfig ace)
    {
        ArrayList nodes = null;
        NodeList l = null;
        l = doc.getElementsByTagName(AUTH_CONFIG_TAG_NAME);
        String authConfigName = ace.getName();
        Pair pCriterion = new Pair("nx_auth_config_entry", authConfigName);
        // This list is reused below, where it is cleared and refilled for each module. getNodes
        // has already copied its matches into nodeCandidates before the first clear.
        ArrayList criteria = new ArrayList(1);
        criteria.add(pCriterion);
        ArrayList nodeCandidates = getNodes(l, criteria);
        ArrayList lmceList = ace.getLoginModuleConfigList();
        nodes = new ArrayList();
        for (int i = 0; i < nodeCandidates.size(); i++) {
            Node entryNode = (Node) (nodeCandidates.get(i));
            ArrayList ns = getNodes(entryNode.getChildNodes(), "login-module-config");
            int lmcnSize = lmceList.size();
            // Counts the modules matched so far in this candidate. For two modules that are both
            // found, the count reaches 2, equals lmcnSize, and the candidate is kept. A single
            // miss breaks out and drops the candidate.
            int lmcnIndex = 0;
            for (int j = 0; j < lmcnSize; j++) {
                // each module is matched on its own name, order and flag
                criteria.clear();
                boolean found = false;
                LoginModuleInformation lmci = (LoginModuleInformation) (lmceList.get(j));
                String loginModuleName = lmci.getLoginModuleName();
                Integer invOrder = lmci.getInvokationOrder();
                String ctrlFlag = lmci.getControlFlagAsString();
                Pair pLoginModuleName = new Pair("login-module-name", loginModuleName);
                // The order is compared as text with the child's trimmed text, so a value of 1
                // matches "1" but not "01".
                Pair pInvOrder = new Pair("invokation-order", invOrder.toString());
                Pair pControlFlag = new Pair("control-flag", ctrlFlag);
                criteria.add(pLoginModuleName);
                criteria.add(pInvOrder);
                criteria.add(pControlFlag);
                for (int k = 0; k < ns.size(); k++) {
                    Node cn = (Node) (ns.get(k));
                    if (cn != null && matchNode(cn, criteria)) {
                        lmcnIndex++;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    break;
                }
                if (lmcnIndex == lmcnSize) {
                    nodes.add(entryNode);
                    break;
                }
            }
        }
        return nodes;
    }

    /**
     * Compares the exact node name. Text nodes are named "#text", so only elements with this tag
     * are collected, in list order.
     */
    protected static ArrayList getNodes(NodeList l, String tagName)
    {
        ArrayList nodes = new ArrayList();
        for (int i = 0; i < l.getLength(); i++) {
            Node n = l.item(i);
            if (n != null) {
                String nodeName = n.getNodeName();
                if (nodeName != null && nodeName.equals(tagName)) {
                    nodes.add(n);
                }
            }
        }
        return nodes;
    }

    /**
     * Takes only authentication-config nodes and reads the first login-module-config among their
     * direct children. From it, the module name, order and flag are taken from its direct
     * children; if a tag repeats, the last one wins. A missing child leaves that field null. The
     * result is null when the node has another name or has no module config.
     */
    protected static LoginModuleInformation getLoginModuleConfig(Node n)
    {
        String nodeName = n.getNodeName();
        if (!AUTH_CONFIG_TAG_NAME.equals(nodeName)) {
            return null;
        }
        Node lmcnNode = null;
        NodeList children = n.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node nc = children.item(i);
            String ncn = nc.getNodeName();
            if ("login-module-config".equals(ncn)) {
                lmcnNode = nc;
                break;
            }
        }
        if (lmcnNode == null) {
            return null;
        }
        String loginModuleName = null;
        Integer invorder = null;
        String ctrlFlag = null;
        children = lmcnNode.getChildNodes();
        for (int j = 0; j < children.getLength(); j++) {
            Node nc = children.item(j);
            String name = nc.getNodeName();
            if ("login-module-name".equals(name)) {
                // The cast is reached only for nodes named login-module-name, which can only be
                // elements, since text and comment nodes carry "#"-prefixed names.
                loginModuleName = getString((Element) nc);
            }
            else if ("invokation-order".equals(name)) {
                invorder = XMLUtils.getInt((Element) nc);
            }
            else if ("control-flag".equals(name)) {
                ctrlFlag = getString((Element) nc);
            }
        }
        LoginModuleInformation lmci = new LoginModuleInformation();
        lmci.setLoginModuleName(loginModuleName);
        lmci.setInvokationOrder(invorder);
        lmci.setControlFlag(ctrlFlag);
        return lmci;
    }

    /**
     * This sample and getAuthConfig2 are fixed one-module configs that main uses as the old and
     * the new entry for updateAuthConfig. The order string "1" becomes the Integer 1 through
     * Integer.valueOf.
     */
    protected AuthConfig getAuthConfig()
    {
        String AConfigName = "entry 1";
        String lm1 = "LoginPasswordModule";
        String invorder = "1";
        String lctrl = "SUFFICIENT";
        AuthConfig aconf = new AuthConfig(AConfigName);
        LoginModuleInformation ALM1 = new LoginModuleInformation();
        ALM1.setLoginModuleName(lm1);
        ALM1.setInvokationOrder(Integer.valueOf(invorder));
        ALM1.setControlFlag(lctrl);
        aconf.addLoginModuleConfig(ALM1);
        return aconf;
    }

    protected AuthConfig getAuthConfig2()
    {
        String AConfigName = "/servlet/MonTest";
        String lm1 = "LoginPasswordMod";
        String invorder = "1";
        String lctrl = "OPTIONAL";
        AuthConfig aconf = new AuthConfig(AConfigName);
        LoginModuleInformation ALM1 = new LoginModuleInformation();
        ALM1.setLoginModuleName(lm1);
        ALM1.setInvokationOrder(Integer.valueOf(invorder));
        ALM1.setControlFlag(lctrl);
        aconf.addLoginModuleConfig(ALM1);
        return aconf;
    }

    /**
     * All criteria must hold. Each pair is met by some direct element child whose tag equals the
     * key and whose trimmed first text equals the value. With criteria (name, LP) and (classname,
     * x.Y), a node holding <name> LP </name> and <classname>x.Y</classname> matches, since the
     * spaces are trimmed. An empty criteria list always matches, and a child without text never
     * does.
     */
    protected static boolean matchNode(Node n, ArrayList criteria)
    {
        Pair p = null;
        NodeList children = n.getChildNodes();
        int criteriaSize = criteria.size();
        for (int i = 0; i < criteriaSize; i++) {
            boolean valid = false;
            p = (Pair) (criteria.get(i));
            String k = p.getKey();
            String v = p.getValue();
            for (int j = 0; j < children.getLength(); j++) {
                Node childNode = children.item(j);
                Element e = null;
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    e = (Element) childNode;
                    if (k.equals(e.getTagName())) {
                        if (v.equals(getString(e))) {
                            valid = true;
                            break;
                        }
                    }
                }
            }
            if (!valid) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test for one pair, returning true at the first direct child element whose tag and
     * trimmed text match, and false otherwise.
     */
    protected static boolean matchNode(Node n, Pair criterion)
    {
        Element e = null;
        NodeList children = n.getChildNodes();
        String k = criterion.getKey();
        String v = criterion.getValue();
        for (int j = 0; j < children.getLength(); j++) {
            Node childNode = children.item(j);
            if (isElement(childNode)) {
                e = (Element) childNode;
                if (k.equals(e.getTagName())) {
                    if (v.equals(getString(e))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first node in list order that meets all the criteria, or null. The overload
     * below does the same over an ArrayList.
     */
    protected static Node getNode(NodeList l, ArrayList criteria)
    {
        for (int i = 0; i < l.getLength(); i++) {
            Node n = l.item(i);
            if (matchNode(n, criteria)) {
                return n;
            }
        }
        return null;
    }

    protected static Node getNode(ArrayList l, ArrayList criteria)
    {
        for (int i = 0; i < l.size(); i++) {
            Node n = (Node) (l.get(i));
            if (matchNode(n, criteria)) {
                return n;
            }
        }
        return null;
    }

    /**
     * Returns every node meeting all the criteria, in list order, or an empty list. The ArrayList
     * overload below works the same way.
     */
    protected static ArrayList getNodes(NodeList l, ArrayList criteria)
    {
        Node n = null;
        ArrayList nodes = new ArrayList();
        for (int i = 0; i < l.getLength(); i++) {
            n = l.item(i);
            if (matchNode(n, criteria)) {
                nodes.add(n);
            }
        }
        return nodes;
    }

    protected static ArrayList getNodes(ArrayList l, ArrayList criteria)
    {
        Node n = null;
        ArrayList nodes = new ArrayList();
        for (int i = 0; i < l.size(); i++) {
            n = (Node) (l.get(i));
            if (matchNode(n, criteria)) {
                nodes.add(n);
            }
        }
        return nodes;
    }

    /**
     * Reads only the first child, so for text split by a comment or an entity, only the part
     * before it counts. The result is null when the element has no child or its first child has no
     * value, for example a nested element.
     */
    protected static String getString(Element elt)
    {
        Node child = elt.getFirstChild();
        if (child == null) {
            return null;
        }
        String val = child.getNodeValue();
        if (val == null) {
            return null;
        }
        return val.trim();
    }

    /**
     * Produces <login-module> with name and classname children, the same tags getLoginModule
     * matches on, so a definition built here can later be found by updateLoginModuleDef. The
     * element is detached until appended.
     */
    protected static Element createLoginModuleElement(Document doc, LoginModuleDefinition lm)
    {
        Element elt = doc.createElement("login-module");
        Element name = doc.createElement("name");
        Element className = doc.createElement("classname");
        String loginModuleName = lm.getLoginModuleName();
        String cName = lm.getClassName();
        name.appendChild(doc.createTextNode(loginModuleName));
        className.appendChild(doc.createTextNode(cName));
        elt.appendChild(name);
        elt.appendChild(className);
        return elt;
    }

    /**
     * The config name is written as direct text of nx_auth_config_entry, the tag and text that
     * getAuthConfigNodes uses to find candidates.
     */
    protected static Element createAuthConfigEntryElement(Document doc, AuthConfig ace)
    {
        String authConfName = ace.getName();
        Element entryEl = doc.createElement("nx_auth_config_entry");
        entryEl.appendChild(doc.createTextNode(authConfName));
        return entryEl;
    }

    /**
     * Builds one login-module-config element per module, in the AuthConfig's list order. None of
     * them are attached to the tree.
     */
    protected static ArrayList createLoginModuleConfigList(Document doc, AuthConfig ace)
    {
        ArrayList l = ace.getLoginModuleConfigList();
        ArrayList lmcon = new ArrayList();
        for (int i = 0; i < l.size(); i++) {
            LoginModuleInformation lm = (LoginModuleInformation) (l.get(i));
            Element lmConf = createLoginModuleConfigElement(doc, lm);
            lmcon.add(lmConf);
        }
        return lmcon;
    }

    /**
     * Children come in the order name, invocation order, control flag. The order is written with
     * Integer.toString, so 1 becomes "1", the same text form getAuthConfigNodes compares against.
     * The module's invocation order must be set, because it is dereferenced here.
     */
    protected static Element createLoginModuleConfigElement(Document doc, LoginModuleInformation lm)
    {
        Element lmce = doc.createElement("login-module-config");
        Element lmname = doc.createElement("login-module-name");
        Element invorder = doc.createElement("invokation-order");
        Element ctrlFlag = doc.createElement("control-flag");
        String name = lm.getLoginModuleName();
        Integer norder = lm.getInvokationOrder();
        String cFlag = lm.getControlFlagAsString();
        lmname.appendChild(doc.createTextNode(name));
        invorder.appendChild(doc.createTextNode(norder.toString()));
        ctrlFlag.appendChild(doc.createTextNode(cFlag));
        lmce.appendChild(lmname);
        lmce.appendChild(invorder);
        lmce.appendChild(ctrlFlag);
        return lmce;
    }

    /**
     * Unlike the String overload, which writes a config-name, this builds an nx_auth_config_entry
     * followed by the module configs in list order.
     */
    protected static Element createAuthConfigElement(Document doc, AuthConfig ace)
    {
        Element authConfEl = doc.createElement(AUTH_CONFIG_TAG_NAME);
        Element entryEl = createAuthConfigEntryElement(doc, ace);
        ArrayList lmcns = createLoginModuleConfigList(doc, ace);
        authConfEl.appendChild(entryEl);
        for (int i = 0; i < lmcns.size(); i++) {
            authConfEl.appendChild((Element) (lmcns.get(i)));
        }
        return authConfEl;
    }

    /**
     * Sample run: it loads the configuration for a null file name and a fixed platform ID, then
     * replaces entries matching the first sample config with the second. It adds a definition
     * named by args[0] with class args[1] and writes the root element as text, without header, to
     * a local file. It needs two arguments; any Throwable, including a missing argument, is
     * printed.
     */
    public static void main(String[] args)
    {
        try {
            AuthAdministrator admin = new AuthAdministrator();
            String filename = null;
            String platformID = "Http agent";
            Document doc = getDocument(filename, platformID);
            LoginModuleDefinition lm = admin.getLM(args[0], args[1]);
            AuthConfig ace = admin.getAuthConfig();
            AuthConfig ace2 = admin.getAuthConfig2();
            doc = updateAuthConfig(doc, ace2, ace);
            doc = addLoginModuleDef(doc, lm);
            String result = XMLStringConverter.convertElement(doc.getDocumentElement());
            System.out.println("Saving result to /tmp/test.ttt");
            // try-with-resources closes the writer even when write throws.
            try (FileWriter fw = new FileWriter("/tmp/test.ttt")) {
                fw.write(result, 0, result.length());
                fw.flush();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
