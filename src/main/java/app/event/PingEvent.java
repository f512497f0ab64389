/*
 * Event with no payload, made only through its static create method.
 */
package app.event;

public class PingEvent {
  private PingEvent() {
  }

  public static PingEvent create() {
    return new PingEvent();
  }
}
