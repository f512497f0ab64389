/*
 * Mutable event pairing a position with a selected flag, both held in public fields.
 */
package app.event;

public class PositionStateEvent {
  public int position;
  public boolean selected;

  public PositionStateEvent(int position, boolean selected) {
    this.position = position;
    this.selected = selected;
  }
}
