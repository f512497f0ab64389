package app.player.event;

/** Posted when the player screen's video finished loading: ready, or failed to load. */
public class MediaPreparedEvent {
    private final boolean ready;

    private MediaPreparedEvent(boolean ready) {
        this.ready = ready;
    }

    public static MediaPreparedEvent create(boolean ready) {
        return new MediaPreparedEvent(ready);
    }

    public boolean isReady() {
        return ready;
    }
}
