/*
 * Empty marker object; the private constructor routes every instance through create().
 */
package app.event;

public class PrivacySortChangeEvent {
    private PrivacySortChangeEvent() {
    }

    public static PrivacySortChangeEvent create() {
        return new PrivacySortChangeEvent();
    }
}
