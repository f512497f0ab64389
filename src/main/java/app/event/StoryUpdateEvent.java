/*
 * A marker with no fields, built only through create(), which returns a new object each time.
 */
package app.event;

public class StoryUpdateEvent {
    private StoryUpdateEvent() {
    }

    public static StoryUpdateEvent create() {
        return new StoryUpdateEvent();
    }
}
