package app.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.common.GallerySettings;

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
}
