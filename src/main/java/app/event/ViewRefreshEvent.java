/*
 * No state; the private constructor leaves create() as the only source of instances.
 */
package app.event;

public class ViewRefreshEvent {
    private ViewRefreshEvent() {
    }

    public static ViewRefreshEvent create() {
        return new ViewRefreshEvent();
    }
}
