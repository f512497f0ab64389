/*
 * Empty marker whose only way in is create(), since the constructor is private.
 */
package app.event;

public class SortTypeChangeEvent {
    private SortTypeChangeEvent() {
    }

    public static SortTypeChangeEvent create() {
        return new SortTypeChangeEvent();
    }
}
