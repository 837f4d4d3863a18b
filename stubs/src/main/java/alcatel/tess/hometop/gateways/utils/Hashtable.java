// Stand-in for the gateway utilities' Hashtable.
package alcatel.tess.hometop.gateways.utils;

public class Hashtable extends java.util.Hashtable {
}
