// Stand-in for the admin server's property validator: it checks a value before it is set.
package alcatel.tess.hometop.gateways.mgmt.manager;

public interface PropValInterface {

  /** null when the value is valid, else the reason it is not. */
  String isValueValid(String target, String name, boolean add, String oldValue, String currentValue, String value);
}
