/*
 * Event carrying start and end ints, made through create and read through getters; no order
 * between the two is checked.
 */
package app.event;

public class RangeEvent {

  int start, end;

  private RangeEvent(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public static RangeEvent create(int start, int end) {
    return new RangeEvent(start, end);
  }

  public int getEnd() {
    return end;
  }

  public int getStart() {
    return start;
  }
}
