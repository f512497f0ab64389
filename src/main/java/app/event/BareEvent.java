/*
 * Event with no data; instances come only from create, because the constructor is private.
 */
package app.event;

public class BareEvent {
    private BareEvent() {
    }

    public static BareEvent create() {
        return new BareEvent();
    }
}
