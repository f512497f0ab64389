package app.player.event;

/** Posted when the player moves to another item of its playlist. */
public class VideoChangedEvent {
    private VideoChangedEvent() {
    }

    public static VideoChangedEvent create() {
        return new VideoChangedEvent();
    }
}
