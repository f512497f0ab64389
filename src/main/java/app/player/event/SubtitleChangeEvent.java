package app.player.event;

/** Posted when the subtitle of the playing item changes. */
public class SubtitleChangeEvent {
    private SubtitleChangeEvent() {
    }

    public static SubtitleChangeEvent create() {
        return new SubtitleChangeEvent();
    }
}
