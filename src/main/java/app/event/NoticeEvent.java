/*
 * Data-free event; the private constructor leaves create as the only way to get one.
 */
package app.event;

public class NoticeEvent {
  private NoticeEvent() {
  }

  public static NoticeEvent create() {
    return new NoticeEvent();
  }
}
