/*
 * Signal-only event with no data, created through the static factory.
 */
package app.event;

public class SignalEvent {
    private SignalEvent() {
    }

    public static SignalEvent create() {
        return new SignalEvent();
    }
}
