package app.registry;

import android.app.Activity;

/**
 * Stand-in for the analytics agent the app reports events to: record() counts an event as
 * pending, dispatch() (also run when a screen pauses) sends the pending ones, clear() drops them.
 * Nothing leaves the device; the counts stay in memory.
 */
public final class EventRegistry {
    private static int pending;
    private static int sent;

    private EventRegistry() {
    }

    public static synchronized void record() {
        pending++;
    }

    public static synchronized void dispatch() {
        sent += pending;
        pending = 0;
    }

    public static synchronized void clear() {
        pending = 0;
    }

    public static void onPause(Activity activity) {
        dispatch();
    }

    public static synchronized int getPendingCount() {
        return pending;
    }

    public static synchronized int getSentCount() {
        return sent;
    }
}
