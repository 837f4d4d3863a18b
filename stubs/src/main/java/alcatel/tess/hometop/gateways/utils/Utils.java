// Stand-in for the gateway utilities' string helpers.
package alcatel.tess.hometop.gateways.utils;

public class Utils {

  public static String removeSpaces(String s) {
    return s.replaceAll("\\s", "");
  }
}
