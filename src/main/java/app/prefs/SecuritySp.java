/*
 * Singleton preference store named "security_sp" that keeps one counter, the key error count,
 * which reads as 0 until it is set.
 */
package app.prefs;

import app.preference.PreferenceStore;

public class SecuritySp extends PreferenceStore {
    /**
     * volatile so the double-checked getInstance never hands another thread a half-built instance.
     */
    private static volatile SecuritySp instance;
    private SecuritySp() {
        super("security_sp");
    }
    public static SecuritySp getInstance() {
        SecuritySp result = instance;
        if (result == null) {
            synchronized (SecuritySp.class) {
                result = instance;
                if (result == null) {
                    instance = result = new SecuritySp();
                }
            }
        }
        return result;
    }

    public int getKeyErrorCount() { return getInt("key_error_count", 0); }
    public void setKeyErrorCount(int count) {
        putInt("key_error_count", count);
    }
}
