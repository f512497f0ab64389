/*
 * Wraps one named SharedPreferences file with typed getters and setters; every call fetches the
 * file through the application context held by AppHolder, so that context must be set whenever a
 * value is read or written.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import app.util.AppHolder;

/**
 * Typed access to one SharedPreferences file, looked up by name on the application context.
 */
public class PreferenceStore {
    private final String name;

    public PreferenceStore(String name) {
        this.name = name;
    }

    /**
     * Looked up again on each call; Android returns the same cached instance for a given name
     * within the process.
     */
    private SharedPreferences preferences() {
        return AppHolder.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences().contains(key);
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a read right after
     * sees the new value.
     */
    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * Writes every entry in one edit; each value is stored by its own type.
     */
    public void putAll(Map<String, ?> values) {
        SharedPreferences.Editor editor = preferences().edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Checks run in this order; a Double or any other type falls to the string branch
            // through toString(), so it reads back only with getString.
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else {
                // A null value is written as a null string, which the SharedPreferences editor
                // treats as removing the key.
                editor.putString(entry.getKey(), value == null ? null : value.toString());
            }
        }
        editor.apply();
    }
}
