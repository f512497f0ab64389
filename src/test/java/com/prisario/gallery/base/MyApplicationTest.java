/*
 * Checks that the manifest's Application class is the one started and held by AppHolder, and that
 * the theme mode decides what a night configuration change does: mode 0 follows the system into
 * the dark theme, mode 1 stays light.
 */
package com.prisario.gallery.base;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.GallerySettings;
import app.util.AppHolder;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsAsTheManifestsApplicationAndFollowsTheSystemNightMode() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof MyApplication);
        assertSame(application, AppHolder.getInstance().getContext());
        assertTrue(!ThemeManager.getInstance().getCurrentTheme().isDark());

        // Mode 0 follows the system: a night configuration switches to the dark theme.
        GallerySettings.getInstance().setThemeMode(0);
        Configuration night = new Configuration(application.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        application.onConfigurationChanged(night);
        assertTrue(ThemeManager.getInstance().getCurrentTheme().isDark());

        // Mode 1 keeps the chosen light theme whatever the system says.
        GallerySettings.getInstance().setThemeMode(1);
        // The dark theme from the previous step is still current, so the light theme is set first;
        // otherwise the final light check would fail whatever mode 1 did.
        ThemeManager.getInstance().setTheme(ThemeManager.getInstance().getThemeSource().getLightTheme());
        application.onConfigurationChanged(night);
        assertTrue(!ThemeManager.getInstance().getCurrentTheme().isDark());
    }
}
