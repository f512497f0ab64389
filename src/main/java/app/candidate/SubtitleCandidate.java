package app.candidate;

/**
 * A subtitle file found for a video.
 */
public class SubtitleCandidate {
    private final String path;

    public SubtitleCandidate(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
