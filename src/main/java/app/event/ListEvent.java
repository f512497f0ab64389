/*
 * Wraps a List reference in an event; getList returns exactly what create received.
 */
package app.event;

import java.util.List;

public class ListEvent {

  private final List list;

  private ListEvent(List list) {
    this.list = list;
  }

  public static ListEvent create(List list) {
    return new ListEvent(list);
  }

  public List getList() {
    return list;
  }
}
