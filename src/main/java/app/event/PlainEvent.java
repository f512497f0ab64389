/*
 * Payload-free event whose instances come only from the create factory.
 */
package app.event;

public class PlainEvent {
    private PlainEvent() {
    }

    public static PlainEvent create() {
        return new PlainEvent();
    }
}
