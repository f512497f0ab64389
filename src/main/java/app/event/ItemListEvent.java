/*
 * Event holding the raw List passed to create and handing back that same reference.
 */
package app.event;

import java.util.List;

public class ItemListEvent {
  private final List list;

  private ItemListEvent(List list) {
    this.list = list;
  }

  public static ItemListEvent create(List list) {
    return new ItemListEvent(list);
  }

  public List getList() {
    return list;
  }
}
