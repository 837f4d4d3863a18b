// Stand-in for the gateway utilities' shared tracers: the proxylet tracer is the default one.
package alcatel.tess.hometop.gateways.utils;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;

public class Traces {

  public static final Tracer pxlet = TracerManager.getTracer();
}
