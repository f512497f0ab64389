package app.player.event;

/** Posted when the last video of the playlist played to its end. */
public class VideoPlayCompleteEvent {
    private VideoPlayCompleteEvent() {
    }

    public static VideoPlayCompleteEvent create() {
        return new VideoPlayCompleteEvent();
    }
}
