package theme;

/**
 * Holds the theme the screens are drawn in.
 */
public class ThemeManager {
    private static final ThemeManager instance = new ThemeManager();

    private final ThemeSource themeSource = new ThemeSource();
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

    public void setTheme(Theme theme) {
        currentTheme = theme;
    }
}
