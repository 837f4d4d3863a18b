/*
 * Parses proxylet context XML held in a byte array and extracts the text of every "context-name"
 * element. The constructor takes a DocumentBuilder from XMLUtils and registers this object as both
 * its entity resolver and its error handler. As a result, a DTD with the known public identifier
 * is loaded from the Config resources, while any other public identifier, and every parse error or
 * warning, aborts parsing. getAllContexts calls getRootElement, which rejects null or empty input
 * and turns each parse failure into XMLConfigException.
 */
package com.caltarex.proxylet.admacauth;

import alcatel.tess.hometop.gateways.proxylet.engine.xml.http.HttpXMLUtils;
import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.proxylet.acauth.xml.XMLConfigException;
import com.caltarex.proxylet.acauth.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XML parser for JSP Beans.
 *
 */
public class AdmXMLUtils extends XMLUtils implements EntityResolver, ErrorHandler {
    
    // the XML parser    
    private DocumentBuilder parser;
    
    public static final String CONTEXT_NAME = "context-name";
    
    // DTD for the admin context schema
    public final static String DTD_CONTEXT = HttpXMLUtils.DTD_CONTEXT;
    
    // public ID for admin DTD (for entity resolver)
    public final static String PUBLIC_ID_CONTEXT = "-//CALTAREX//DTD CONTEXT 1.1//EN";
    
    /**
     * Default contructor;
     */
    public AdmXMLUtils() {
        super();
        // The parser is kept per instance and configured once here; getRootElement depends on
        // these handlers being in place before any parse.
        this.parser = this.getDocumentBuilder();
        this.parser.setEntityResolver(this);
        this.parser.setErrorHandler(this);
    }    
    
    /**
     * 
     * @param xmlContexts the xml content of the context
     * @return the context name list contained in the file xmlContexts
     * @throws com.caltarex.proxylet.acauth.xml.XMLConfigException
     */
    public List getAllContexts(byte[] xmlContexts) throws XMLConfigException {
		  List contextList = new ArrayList();
		  Element root = this.getRootElement(xmlContexts);
		  // getElementsByTagName searches all descendants in document order, not only direct
		  // children of the root.
		  NodeList contextNL = root.getElementsByTagName(CONTEXT_NAME);
		  Element contextElmt;
		  String contextName;
		  
		  for (int i=0; i<contextNL.getLength(); i++) {
			  contextElmt = (Element)contextNL.item(i);
			  contextName = getString(contextElmt);
			  // Elements for which getString yields null are skipped, so the returned list can be
			  // shorter than the node list.
			  if (contextName != null) {
				  contextList.add(contextName);
			  }
		  }
		  
		  return contextList;
		  
    }

    public Element getRootElement(byte[] xml) throws XMLConfigException{
        Document doc = null;
        
        if ((xml == null) || (xml.length == 0))
    		throw new XMLConfigException("Invalid configuration. Cannot retrieve context configuration."); 
    			
        try {
        	ByteArrayInputStream input = new ByteArrayInputStream(xml);
            doc = this.parser.parse(input);
        } catch (SAXParseException e) {
			// SAXParseException is caught before the Throwable branch so the message can include
			// the line number; warnings and errors also arrive here because the handler methods
			// rethrow them.
			throw new XMLConfigException("XML Exception while parsing the context configuration file: " + e + " at line " + e.getLineNumber());
        } catch (Throwable e) {
			throw new XMLConfigException("Exception while parsing the context configuration file: " + e);
        } 
        
        return doc.getDocumentElement();
    }

    public InputSource resolveEntity(String pid, String url) throws SAXException, IOException {
        InputSource inputSource = null;
        
        if (PUBLIC_ID_CONTEXT.equals(pid)) {
            inputSource = new InputSource(Config.getResourceAsStream(DTD_CONTEXT));
        } else {
            // This RuntimeException leaves the resolver but is caught by the Throwable branch of
            // getRootElement and reported as XMLConfigException.
            throw new RuntimeException("Unknown publicId: " + pid);
        }
        
        return inputSource;
    }

    public void error(SAXParseException e) throws SAXParseException {
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXParseException {
        throw e;
    }

    /**
     * Rethrowing warnings makes even non-fatal diagnostics stop the parse.
     */
    public void warning(SAXParseException e) throws SAXParseException{
        throw e;
    }
}
