/*
 * Empty event object, built through its static factory because the constructor is private.
 */
package app.event;

public class BlankEvent {
    private BlankEvent() {
    }

    public static BlankEvent create() {
        return new BlankEvent();
    }
}
