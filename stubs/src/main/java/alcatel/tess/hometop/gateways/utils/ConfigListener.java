// Stand-in for the gateway utilities' configuration listener.
package alcatel.tess.hometop.gateways.utils;

public interface ConfigListener {

  /** Called with the changed keys that match the pattern the listener was registered with. */
  void propertyChanged(Config config, String[] keys) throws ConfigException;
}
