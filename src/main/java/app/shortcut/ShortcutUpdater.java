/*
 * Throttles refreshes of pinned album shortcuts and caches whether the launcher supports pinning.
 * It keeps a separate last-refresh time for images, for videos and for every other data type.
 * updateShortcutsForType checks the interval and support, stamps the time and then calls
 * ShortcutUtil.refreshShortcuts with the caller's album list.
 */
package app.shortcut;

import android.os.SystemClock;

import com.prisario.gallery.base.BaseActivity;

import app.common.AppConfig;
import app.util.AppHolder;

import java.util.List;

import androidx.core.content.pm.ShortcutManagerCompat;

public class ShortcutUpdater {

    private static ShortcutUpdater instance;
    private long lastTimeDefault;
    private long lastTimeFirst;
    private long lastTimeSecond;
    private boolean checked;
    private boolean allowed;

    /**
     * Created lazily on the first call and shared afterwards, so the timestamps last as long as
     * the process.
     */
    public static ShortcutUpdater getInstance() {
        if (instance == null) {
            instance = new ShortcutUpdater();
        }
        return instance;
    }

    /**
     * Types other than image and video share the default slot.
     */
    private long getLastTime(int type) {
        if (type == AppConfig.dataTypeImage) {
            return lastTimeFirst;
        }
        if (type == AppConfig.dataTypeVideo) {
            return lastTimeSecond;
        }
        return lastTimeDefault;
    }

    private void setLastTime(int type, long now) {
        if (type == AppConfig.dataTypeImage) {
            lastTimeFirst = now;
            return;
        }
        if (type == AppConfig.dataTypeVideo) {
            lastTimeSecond = now;
        } else {
            lastTimeDefault = now;
        }
    }

    public boolean isShortcutSupported() {
        // The support check runs once; later calls return the cached answer.
        if (!checked) {
            allowed = ShortcutManagerCompat.isRequestPinShortcutSupported(AppHolder.getInstance().getApplication());
            checked = true;
        }
        return allowed;
    }

    public void updateShortcuts(BaseActivity activity, List list) {
        updateShortcutsForType(activity, list, AppConfig.dataTypeAll);
    }

    public void updateShortcutsForType(BaseActivity activity, List list, int type) {
        // elapsedRealtime counts from boot, so changing the wall clock does not shift the
        // interval.
        long now = SystemClock.elapsedRealtime();
        // 300000 ms is 5 minutes between refreshes of each type. A last time of 0 means the type
        // has never been refreshed, so the first call always runs. The support check only runs
        // once the interval has passed.
        if ((getLastTime(type) == 0L || now - getLastTime(type) > 300000L) && isShortcutSupported()) {
            // Stamped before the refresh, so a second call for the same type within the interval
            // is skipped.
            setLastTime(type, now);
            ShortcutUtil.refreshShortcuts(activity, list, type);
        }
    }
}
