/*
 * Holds no state; create() is the only way to get one, and each call returns a fresh instance.
 */
package app.event;

public class PasswordResetEvent {
    private PasswordResetEvent() {
    }

    public static PasswordResetEvent create() {
        return new PasswordResetEvent();
    }
}
