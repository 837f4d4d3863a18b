// Stand-in for the proxylet engine's XML helpers: where the DTD of its context documents is.
package alcatel.tess.hometop.gateways.proxylet.engine.xml.http;

public class HttpXMLUtils {

  /** The class path resource of the context DTD (-//CALTAREX//DTD CONTEXT 1.1//EN). */
  public static final String DTD_CONTEXT = "engine/context.dtd";
}
