/*
 * Event without fields; the private constructor routes every instance through create.
 */
package app.event;

public class PulseEvent {

  private PulseEvent() {
  }

  public static PulseEvent create() {
    return new PulseEvent();
  }
}
