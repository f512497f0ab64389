/*
 * Writes debug lines and exceptions, with stack trace, to the Android log under each caller's tag.
 */
package app.util;

import android.util.Log;

/** Logging with the caller's tag. */
public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
