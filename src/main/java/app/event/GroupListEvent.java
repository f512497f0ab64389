/*
 * Event wrapping a raw List reference, stored as given and returned unchanged by getList.
 */
package app.event;

import java.util.List;

public class GroupListEvent {
  private final List list;

  private GroupListEvent(List list) {
    this.list = list;
  }

  public static GroupListEvent create(List list) {
    return new GroupListEvent(list);
  }

  public List getList() {
    return list;
  }
}
