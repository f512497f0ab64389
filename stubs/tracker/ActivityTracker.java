package tracker;

import android.app.Activity;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the crash and usage reporter the main screen registers with while it lives. It
 * keeps the registered screen and when it was registered, in memory only; nothing is sent.
 */
public final class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();
    private WeakReference<Activity> current;
    private long since;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        current = new WeakReference<>(activity);
        since = SystemClock.elapsedRealtime();
    }

    public void unregister(Activity activity) {
        if (current != null && current.get() == activity) {
            current = null;
        }
    }

    /** The registered screen still alive, or null. */
    public Activity getActivity() {
        return current == null ? null : current.get();
    }

    /** Milliseconds since the current screen registered (0 when none is). */
    public long getAliveTime() {
        return getActivity() == null ? 0 : SystemClock.elapsedRealtime() - since;
    }
}
