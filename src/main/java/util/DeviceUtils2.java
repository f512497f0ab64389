package util;

import android.os.SystemClock;

/** Drops rapid repeat taps: one action per half second. */
public final class DeviceUtils2 {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    private DeviceUtils2() {
    }

    /** True, and the time noted, when the last allowed click is at least 500 ms ago. */
    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
