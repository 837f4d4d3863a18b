// Stand-in for the platform tracer's output handler: where a tracer's lines go.
package alcatel.tess.hometop.gateways.tracer;

public abstract class Handler {

  private final String name;

  protected Handler(String name) {
    this.name = name;
    TracerManager.created.add(this);
  }

  public String getName() {
    return name;
  }

  /** Writes one line; false when it could not be written. */
  public abstract boolean publish(String line);

  public void flush() {
  }

  public void clear() {
  }

  public void close() {
  }
}
