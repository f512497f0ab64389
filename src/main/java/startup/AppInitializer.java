package startup;

import android.app.Application;
import android.content.res.Configuration;

import app.common.GallerySettings;
import app.language.ActivityUtils;

import theme.ThemeManager;
import theme.ThemeSource;

/**
 * What the app sets up once per process, before its first screen.
 */
public class AppInitializer {
    private static boolean done;

    /**
     * Called from the first screen of the process: runs init when the Application did not (an
     * Application other than MyApplication, as in some test runs).
     */
    public void setupApplication(Application application) {
        if (!done) {
            init(application);
        }
    }

    public void init(Application application) {
        done = true;
        Configuration configuration = application.getResources().getConfiguration();
        ActivityUtils.updateConfiguration(application, configuration);
        ThemeSource source = ThemeManager.getInstance().getThemeSource();
        // Theme mode 0 follows the system night flag, 2 is dark, anything else light.
        int mode = GallerySettings.getInstance().getThemeMode();
        boolean dark = mode == 2 || (mode == 0
                && (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        ThemeManager.getInstance().setTheme(dark ? source.getDarkTheme() : source.getLightTheme());
    }
}
