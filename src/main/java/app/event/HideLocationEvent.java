/*
 * A field-less marker that only create() can build, since the constructor is private.
 */
package app.event;

public class HideLocationEvent {
    private HideLocationEvent() {
    }

    public static HideLocationEvent create() {
        return new HideLocationEvent();
    }
}
