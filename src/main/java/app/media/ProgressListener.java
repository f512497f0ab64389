package app.media;

/**
 * Follows a long operation: its percent done (0 to 100), then its end.
 */
public interface ProgressListener {
    void onProgress(int percent);

    void onComplete();
}
