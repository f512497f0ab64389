package app.save;

/** Shows a save's progress (0..100); dismissed when the save ends. Called on the main thread. */
public interface SaveCallback {
    void updateProgress(int progress);

    void dismiss();
}
