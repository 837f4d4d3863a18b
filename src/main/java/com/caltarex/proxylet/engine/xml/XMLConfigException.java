/*
 * Checked exception whose only content is the reason message passed to its constructor.
 */
package com.caltarex.proxylet.engine.xml;

public class XMLConfigException extends Exception {

  public XMLConfigException(String reason) {
    super(reason);
  }

} // End of com.caltarex.proxylet.engine.xml.XMLConfigException class
