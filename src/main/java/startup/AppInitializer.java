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

    public void init(Application application) {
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
