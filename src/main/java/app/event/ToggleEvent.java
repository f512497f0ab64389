/*
 * Event carrying one final boolean, read directly from the public flag field.
 */
package app.event;

public class ToggleEvent {
  public final boolean flag;

  private ToggleEvent(boolean flag) {
    this.flag = flag;
  }

  public static ToggleEvent create(boolean flag) {
    return new ToggleEvent(flag);
  }
}
