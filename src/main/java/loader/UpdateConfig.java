package loader;

import app.preference.PreferenceStore;

/**
 * When the app wall asks the server again: a full update a day after the last one, a light
 * ("sub") update after an hour. The time of the last update the server sent is kept on the device.
 */
public final class UpdateConfig {
    private static final PreferenceStore preferences = new PreferenceStore("appwall_preference");

    private UpdateConfig() {
    }

    public static long getLastUpdateTime() {
        return preferences.getLong("last_update_time", 0L);
    }

    public static long getUpdateInterval() {
        return 24 * 60 * 60 * 1000L;
    }

    public static long getSubUpdateInterval() {
        return 60 * 60 * 1000L;
    }
}
