/*
 * Provides static analytics hooks whose bodies are empty, so calls to logCount and logEvent record
 * nothing.
 */
package app.appwall;

import android.content.Context;

public abstract class AnalyticsHelper {

    public static void logCount(Context context, int column, int rank) {
    }

    public static void logEvent(Context context, String event, int p) {
    }
}
