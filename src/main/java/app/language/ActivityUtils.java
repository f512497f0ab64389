package app.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.common.GallerySettings;
import app.util.AppHolder;

/**
 * Applies the app's language choice (English, or the system's) to a context's resources.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static Locale getLocale() {
        return GallerySettings.getInstance().isUseEnglish() ? Locale.ENGLISH
                : Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static void updateConfiguration(Context context, Configuration newConfig) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(newConfig);
        configuration.setLocale(getLocale());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Recreates every live activity, the given one last, so each reloads its texts. */
    public static void recreateAll(Activity current) {
        for (Activity activity : AppHolder.getInstance().getActivities()) {
            if (activity != current && !activity.isFinishing()) {
                activity.recreate();
            }
        }
        current.recreate();
    }
}
