package app.video;

import app.preference.PreferenceStore;

/**
 * The video player's settings, kept in their own preferences file.
 */
public class VideoSettings {
    private static final VideoSettings instance = new VideoSettings();
    private final PreferenceStore store = new PreferenceStore("video_settings");

    public static VideoSettings getInstance() {
        return instance;
    }

    /** The seek step, in seconds. */
    public int getInterval() {
        return store.getInt("interval", 10);
    }

    public void setInterval(int seconds) {
        store.putInt("interval", seconds);
    }

    /** Index of the player overlay mode (0 to 2). */
    public int getOverlayMode() {
        return store.getInt("overlay_mode", 0);
    }

    public void setOverlayMode(int mode) {
        store.putInt("overlay_mode", mode);
    }

    /** Index of the player view mode (0 to 2). */
    public int getModeIndex() {
        return store.getInt("mode_index", 0);
    }

    public void setModeIndex(int index) {
        store.putInt("mode_index", index);
    }

    public boolean isMuted() {
        return store.getBoolean("muted", false);
    }

    public void setMuted(boolean muted) {
        store.putBoolean("muted", muted);
    }

    /** Resume each video where it was left. */
    public boolean isRememberPosition() {
        return store.getBoolean("remember_position", true);
    }

    public void setRememberPosition(boolean remember) {
        store.putBoolean("remember_position", remember);
    }

    /** Play the next video when one ends. */
    public boolean isAutoNext() {
        return store.getBoolean("auto_next", true);
    }

    public void setAutoNext(boolean autoNext) {
        store.putBoolean("auto_next", autoNext);
    }

    public boolean isLoop() {
        return store.getBoolean("loop", false);
    }

    public void setLoop(boolean loop) {
        store.putBoolean("loop", loop);
    }
}
