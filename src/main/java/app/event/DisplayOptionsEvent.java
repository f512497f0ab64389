/*
 * A data-free event that can only be made through create(), since the constructor is private.
 */
package app.event;

public class DisplayOptionsEvent {
    private DisplayOptionsEvent() {
    }

    public static DisplayOptionsEvent create() {
        return new DisplayOptionsEvent();
    }
}
