/*
 * Fieldless event; instances are obtained only by calling create.
 */
package app.event;

public class TriggerEvent {
  private TriggerEvent() {
  }

  public static TriggerEvent create() {
    return new TriggerEvent();
  }
}
