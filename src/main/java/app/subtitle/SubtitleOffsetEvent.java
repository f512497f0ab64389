package app.subtitle;

/** Posted when the timing offset of the playing video's subtitle changed. */
public class SubtitleOffsetEvent {
    private SubtitleOffsetEvent() {
    }

    public static SubtitleOffsetEvent create() {
        return new SubtitleOffsetEvent();
    }
}
