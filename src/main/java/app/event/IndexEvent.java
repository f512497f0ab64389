/*
 * Event carrying one final int index, exposed as a public field.
 */
package app.event;

public class IndexEvent {
  public final int index;

  private IndexEvent(int index) {
    this.index = index;
  }

  public static IndexEvent create(int index) {
    return new IndexEvent(index);
  }
}
