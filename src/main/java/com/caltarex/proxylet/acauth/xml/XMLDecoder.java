/*
 * Turns a DOM node back into markup text, recursing through child elements and text and escaping
 * the characters markup reserves. getNodeAsString does the walk and applies escape to every text
 * value and attribute value. main parses a small sample document and prints its serialised form.
 */
package com.caltarex.proxylet.acauth.xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * Helper class acting as a XMLDecoder.
 * 
 */
public class XMLDecoder {

  /**
   * Only element and text nodes are written; comments, CDATA sections, processing instructions and
   * other child types are dropped, and any other node type passed in returns null.
   */
  public static String getNodeAsString(Node node) {
    StringBuffer sb = new StringBuffer();
    String name = null;

    short type = node.getNodeType();
    if (type == Node.ELEMENT_NODE) {
      name = node.getNodeName();
      // Create Start node
      sb.append("<").append(name);
      // Take care of Attributes, if any...
      NamedNodeMap attribs = node.getAttributes();
      if (attribs != null) {
	for (int i = 0, len = attribs.getLength(); i < len; i++) {
		Node attr = attribs.item(i);
		// Double quotes are replaced after escape runs, so the new &quot; is not itself turned
		// into &amp;quot;.
		sb.append(" ").append(attr.getNodeName()).append("=").append(
			"\"").append(escape(attr.getNodeValue()).replace("\"", "&quot;")).append("\"");
	}
      }
      // Take care of Children

      NodeList children = node.getChildNodes();
      if ((children != null) && (children.getLength() != 0)) {
        ArrayList nodes = new ArrayList();
	for (int i = 0, len = children.getLength(); i < len; i++) {
          Node n = children.item(i);
          short type1 = n.getNodeType();
	  if ((type1 == Node.ELEMENT_NODE) || (type1 == Node.TEXT_NODE)) {
	    nodes.add(n);
	  }
        }
        int len = nodes.size();
        // An element left with no element or text children is closed with "/>", so <el3 /> in the
        // sample comes out as <el3/>.
        if (len != 0) {
          sb.append(">");
          for (int i = 0; i < len; i++) {
            Node n = (Node) nodes.get(i);
            sb.append(getNodeAsString(n));
          }
          sb.append("</").append(name).append(">");
        } else {
          sb.append("/>");
        }
      } else {
        sb.append("/>");
      }

      return sb.toString();
    } else if (type == Node.TEXT_NODE) {
      return escape(node.getNodeValue());
    }

    return null;
  }

  // The characters that markup gives a meaning to, written as references.
  private static String escape(String text) {
    // The ampersand is replaced first; replacing it later would re-escape the references just
    // made, turning "a<b" into "a&amp;lt;b" instead of "a&lt;b".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public static void main(String[] args) throws Exception {
    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder db = domFactory.newDocumentBuilder();

    String doc = new String("<root><element1>test</element1><e2 attr1=\"v1\" att2=\"v2\">test2</e2><el3 /></root>");
    Document d = db.parse(new ByteArrayInputStream(doc.getBytes()));

    Element e = d.getDocumentElement();
    System.out.println("Test :\n" + getNodeAsString(e));
  }

}
