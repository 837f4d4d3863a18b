package com.caltarex.proxylet.acauth.xml;

/**
 *
 * Represents an Exception that was thrown while trying to decoding/encoding XML
 * 
 */
public class XMLConfigException extends Exception {
  /**
   * XMLUtils passes the name of the offending node as the message.
   */
  public XMLConfigException(String message) { super(message); }
}
