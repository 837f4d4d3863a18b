// Stand-in for the platform tracer's syslog handler: plain lines on standard error, prefixed with
// the facility.
package alcatel.tess.hometop.gateways.tracer;

public class SyslogHandler extends Handler {

  private volatile String facility = "user";

  public SyslogHandler(String name) {
    super(name);
  }

  public void setFacility(String facility) {
    this.facility = facility;
  }

  public boolean publish(String line) {
    System.err.println(facility + ": " + line);
    return true;
  }
}
