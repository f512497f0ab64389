/*
 * Carries no data; each create() call makes a distinct instance, and nothing else can construct
 * one.
 */
package app.event;

public class StoryChangeEvent {
    private StoryChangeEvent() {
    }

    public static StoryChangeEvent create() {
        return new StoryChangeEvent();
    }
}
