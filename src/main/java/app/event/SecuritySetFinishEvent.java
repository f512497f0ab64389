/*
 * Holds nothing; create() is its sole factory and builds a new object on every call.
 */
package app.event;

public class SecuritySetFinishEvent {
    private SecuritySetFinishEvent() {
    }

    public static SecuritySetFinishEvent create() {
        return new SecuritySetFinishEvent();
    }
}
