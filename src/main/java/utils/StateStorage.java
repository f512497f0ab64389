package utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide hand-off of objects too large or not parcelable for an Intent or Bundle: one
 * screen puts a value under a key, the next (or the recreated one) takes it back.
 */
public final class StateStorage {
    private static final Map<String, Object> values = new HashMap<>();

    private StateStorage() {
    }

    public static synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /** The value under key, or null; with remove the entry is dropped as it is read. */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? values.remove(key) : values.get(key);
    }

    public static synchronized void remove(String key) {
        values.remove(key);
    }
}
