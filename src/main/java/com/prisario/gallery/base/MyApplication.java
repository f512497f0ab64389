/*
 * Application class that runs AppInitializer at startup. On each configuration change it resets
 * DateFormatter2 and, when theme mode is 0, picks the dark or light theme from the system night
 * flag. It then applies the configuration through ActivityUtils.updateConfiguration before calling
 * super.
 */
package com.prisario.gallery.base;

import android.app.Application;
import android.content.res.Configuration;

import com.prisario.base.activity.BApplication;

import app.common.DateFormatter2;
import app.common.GallerySettings;

import app.language.ActivityUtils;

import theme.ThemeManager;

import startup.AppInitializer;

import theme.ThemeSource;

public class MyApplication extends BApplication {

    @Override
    public void onInit(Application application) {
        super.onInit(application);
        new AppInitializer().init(application);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DateFormatter2.reset();
        // Other theme modes keep the current theme; only the night bits of uiMode are tested.
        if (GallerySettings.getInstance().getThemeMode() == 0) {
            boolean isNiteMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            ThemeSource themeSource = (ThemeSource) ThemeManager.getInstance().getThemeSource();
            ThemeManager.getInstance().setTheme(isNiteMode ? themeSource.getDarkTheme() : themeSource.getLightTheme());
        }
        ActivityUtils.updateConfiguration(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
