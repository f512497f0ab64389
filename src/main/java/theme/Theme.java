package theme;

/**
 * A look the screens are drawn in: a main colour, light or dark.
 */
public interface Theme {
    boolean isDark();

    int getThemeColor();
}
