// Stand-in for the gateway utilities' configuration error.
package alcatel.tess.hometop.gateways.utils;

public class ConfigException extends Exception {

  public ConfigException(String message) {
    super(message);
  }

  public ConfigException(String message, Throwable cause) {
    super(message, cause);
  }

  /** An error in the given configuration, for one of its keys. */
  public ConfigException(String configName, String key, String message) {
    super(configName + ": " + key + ": " + message);
  }
}
