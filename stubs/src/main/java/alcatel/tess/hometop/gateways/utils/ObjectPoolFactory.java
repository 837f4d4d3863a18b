// Stand-in for the gateway utilities' maker of pooled objects.
package alcatel.tess.hometop.gateways.utils;

public interface ObjectPoolFactory {

  Recyclable newInstance();
}
