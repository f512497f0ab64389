/*
 * Field-less marker; the private constructor keeps creation inside create().
 */
package app.event;

public class SearchTextSaveEvent {
    private SearchTextSaveEvent() {
    }

    public static SearchTextSaveEvent create() {
        return new SearchTextSaveEvent();
    }
}
