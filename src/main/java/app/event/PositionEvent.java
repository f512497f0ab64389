/*
 * Event carrying a position, set in the public constructor and read through getPosition.
 */
package app.event;

public class PositionEvent {

  int position;

  public PositionEvent(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }
}
