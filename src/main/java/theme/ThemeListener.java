package theme;

/**
 * Told by ThemeManager after each setTheme.
 */
public interface ThemeListener {
    void onThemeChanged(Theme theme);
}
