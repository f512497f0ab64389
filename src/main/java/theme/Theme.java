package theme;

import android.graphics.drawable.Drawable;

/**
 * A look the screens are drawn in: a main colour, light or dark. The default methods are the
 * other names callers use for the same values.
 */
public interface Theme {
    boolean isDark();

    /** The colour the user picked for the light themes; dark themes have their own. */
    int getThemeColor();

    /** Colour of selected and checked items, progress and links. */
    int getAccentColor();

    /** Toolbar colour. */
    int getPrimaryColor();

    /** Colour of the titles and icons drawn on the toolbar. */
    int getTintColor();

    int getTextColor();

    int getSecondaryTextColor();

    int getDividerColor();

    int getStatusBarColor();

    int getPreviewStatusBarColor();

    Drawable getPopupBackground();

    /** Dark themes have a fixed colour, so the colour picker is off while one is in use. */
    default boolean isColorLocked() {
        return isDark();
    }

    /** Light themes colour popup text by selection; dark ones keep it white. */
    default boolean isCustomTextColor() {
        return !isDark();
    }

    default boolean isLight() {
        return !isDark();
    }

    default boolean isLightTheme() {
        return !isDark();
    }

    default boolean isDarkTheme() {
        return isDark();
    }

    default boolean isDarkBackground() {
        return isDark();
    }

    default int getTextColorPrimary() {
        return getTextColor();
    }

    default int getTextColorSecondary() {
        return getSecondaryTextColor();
    }
}
