// Stand-in for the gateway utilities' constants.
package alcatel.tess.hometop.gateways.utils;

public class Constants {

  public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
