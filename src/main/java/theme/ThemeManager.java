package theme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.common.GallerySettings;

/**
 * Holds the theme the screens are drawn in and tells the listeners when it changes. The colour of
 * a light theme set here is saved as the user's theme colour.
 */
public class ThemeManager {
    private static final ThemeManager instance = new ThemeManager();

    private final ThemeSource themeSource = new ThemeSource();
    /** Held weakly: some views register for their whole life and never unregister. */
    private final Set<ThemeListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());
    private Theme currentTheme;

    public static ThemeManager getInstance() {
        return instance;
    }

    public ThemeSource getThemeSource() {
        return themeSource;
    }

    public Theme getCurrentTheme() {
        return currentTheme;
    }

    public Theme getTheme() {
        return currentTheme;
    }

    public ThemeConfig getConfig() {
        return (ThemeConfig) currentTheme;
    }

    public ThemeConfig getThemeConfig() {
        return (ThemeConfig) currentTheme;
    }

    public void setTheme(Theme theme) {
        currentTheme = theme;
        if (!theme.isDark()) {
            GallerySettings.getInstance().setThemeColor(theme.getThemeColor());
        }
        // A copy, since a listener may register or unregister while being told.
        for (ThemeListener listener : new ArrayList<>(listeners)) {
            listener.onThemeChanged(theme);
        }
    }

    public void addListener(ThemeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }
}
