package lifecycle;

import android.app.Activity;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the usage-statistics agent the screens report to on resume and pause (page
 * sessions). It keeps the time spent per screen in memory and sends nothing anywhere.
 */
public class ActivityLifecycleHelper {
    private static final Map<String, Long> totals = new HashMap<>();
    private final String page;
    private long resumedAt = -1;

    public ActivityLifecycleHelper(Activity activity) {
        this.page = activity.getClass().getName();
    }

    public void onResume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public void onPause() {
        if (resumedAt >= 0) {
            long spent = SystemClock.elapsedRealtime() - resumedAt;
            synchronized (totals) {
                totals.merge(page, spent, Long::sum);
            }
            resumedAt = -1;
        }
    }

    /** Milliseconds spent in the screens of this class so far. */
    public static long getTotalTime(String page) {
        synchronized (totals) {
            Long total = totals.get(page);
            return total == null ? 0 : total;
        }
    }
}
