package helper;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppHolder;

/**
 * Stored settings shared by the editors and the gallery screens. getSelectedTheme and
 * getPathIndex are one value: the index of the chosen storage path option.
 */
public final class AppSettings {
    private static AppSettings instance;
    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(AppHolder.getInstance().getContext());
        }
        return instance;
    }

    /** Width in pixels the editors render their result at. */
    public int getOutputWidth() {
        return preferences.getInt("output_width", 2048);
    }

    public int getPathIndex() {
        return preferences.getInt("path_index", 0);
    }

    public int getSelectedTheme() {
        return getPathIndex();
    }

    public void setSelectedTheme(int index) {
        preferences.edit().putInt("path_index", index).apply();
    }
}
