package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import app.language.ActivityUtils;

/**
 * Keeps each screen in the app's language (English or the system's, see ActivityUtils.getLocale);
 * a screen whose language changed while it was in the background is recreated when it resumes.
 */
public final class LocaleHelper {
    private static final Map<Activity, Locale> locales = new WeakHashMap<>();

    private LocaleHelper() {
    }

    public static Context wrapContext(Context context) {
        ActivityUtils.updateConfiguration(context, context.getResources().getConfiguration());
        return context;
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        ActivityUtils.updateConfiguration(activity, activity.getResources().getConfiguration());
        locales.put(activity, ActivityUtils.getLocale());
    }

    public static void onResume(Activity activity) {
        Locale locale = locales.get(activity);
        if (locale != null && !locale.equals(ActivityUtils.getLocale())) {
            locales.put(activity, ActivityUtils.getLocale());
            activity.recreate();
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        ActivityUtils.updateConfiguration(activity, configuration);
    }

    public static void onDestroy(Activity activity) {
        locales.remove(activity);
    }
}
