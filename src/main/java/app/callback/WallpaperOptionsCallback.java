package app.callback;

/**
 * The entries of the set-as menu: hand the image to another app, or make it the wallpaper of the
 * home screen, the lock screen or both (the last two from API 24).
 */
public interface WallpaperOptionsCallback {
    void onAttach();

    void onSetHome();

    void onSetLock();

    void onSetBoth();
}
