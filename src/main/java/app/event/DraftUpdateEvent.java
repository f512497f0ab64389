package app.event;

/** Posted when the drafts change; changed tells whether the list needs reloading. */
public class DraftUpdateEvent {
    private final boolean changed;

    private DraftUpdateEvent(boolean changed) {
        this.changed = changed;
    }

    public static DraftUpdateEvent create(boolean changed) {
        return new DraftUpdateEvent(changed);
    }

    public boolean isChanged() {
        return changed;
    }
}
