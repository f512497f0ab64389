/*
 * Holds one partial wake lock for the whole app behind a single eager instance, so story music
 * keeps the CPU running while the screen is off. The lock is created on the first acquire, and its
 * synchronized methods serialise calls from different threads.
 */
package media;

import android.content.Context;
import android.os.PowerManager;

import app.util.AppHolder;

/** Keeps the CPU awake while story music plays (the app's one partial wake lock). */
public final class WakeLockManager {
    private static final WakeLockManager instance = new WakeLockManager();
    private PowerManager.WakeLock wakeLock;

    public static WakeLockManager getInstance() {
        return instance;
    }

    public synchronized void acquire() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) AppHolder.getInstance().getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gallery:story_music");
            // Without reference counting, a single release undoes any number of acquires, so the
            // lock cannot be left held by an unmatched acquire.
            wakeLock.setReferenceCounted(false);
        }
        // Acquiring with no timeout keeps the lock until release is called.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public synchronized void release() {
        // A release before the first acquire, or a second release in a row, does nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
