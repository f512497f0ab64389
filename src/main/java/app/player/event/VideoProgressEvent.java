package app.player.event;

/** Posted about twice a second while a video plays: its position in ms. */
public class VideoProgressEvent {
    private final int progress;

    private VideoProgressEvent(int progress) {
        this.progress = progress;
    }

    public static VideoProgressEvent create(int progress) {
        return new VideoProgressEvent(progress);
    }

    public int getProgress() {
        return progress;
    }
}
