package debug;

import app.common.AppConfig;

/** Debug switches of the app wall: logs only in debug builds. */
public final class DebugConfig {
    private DebugConfig() {
    }

    public static boolean isDebug() {
        return AppConfig.DEBUG;
    }

    public static void logError(String tag, Throwable throwable) {
        AppConfig.logError(tag, throwable);
    }
}
