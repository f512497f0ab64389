/*
 * Singleton preference store named "story_sp". It holds the last applied and last downloaded music
 * strings, plus one scan timestamp per story ratio.
 */
package app.prefs;

import app.preference.PreferenceStore;

public class StorySp extends PreferenceStore {
    private static volatile StorySp instance;
    private StorySp() {
        super("story_sp");
    }
    /**
     * Double-checked locking over the volatile field creates at most one instance.
     */
    public static StorySp getInstance() {
        StorySp result = instance;
        if (result == null) {
            synchronized (StorySp.class) {
                result = instance;
                if (result == null) {
                    instance = result = new StorySp();
                }
            }
        }
        return result;
    }

    public String getLastApplyMusic() { return getString("key_last_apply_music", ""); }
    public void setLastApplyMusic(String s) { putString("key_last_apply_music", s); }

    public String getLastDownloadMusic() { return getString("key_last_download_music", ""); }
    public void setLastDownloadMusic(String s) { putString("key_last_download_music", s); }

    public long getScanStoryTime(String storyRatio) {
        // The ratio string is appended to the key, so each ratio has its own timestamp, and an
        // unset one reads as 0.
        return getLong("key_scan_story_time" + storyRatio, 0);
    }
    public void setScanStoryTime(String ratio, long time) {
        putLong("key_scan_story_time" + ratio, time);
    }
}
