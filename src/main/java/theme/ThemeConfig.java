package theme;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The colours of one theme. Light themes show the picked colour on the toolbar and status bar;
 * dark themes use dark surfaces and the colour only as accent. The photo viewer is black in both.
 */
public class ThemeConfig implements Theme {
    private static final int LIGHT_TEXT = 0xFF131416;
    private static final int DARK_SURFACE = 0xFF202124;
    private static final int DARK_BACKGROUND = 0xFF121212;

    private final int themeColor;
    private final boolean dark;

    public ThemeConfig(int themeColor, boolean dark) {
        this.themeColor = themeColor;
        this.dark = dark;
    }

    @Override
    public boolean isDark() {
        return dark;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    @Override
    public int getAccentColor() {
        return themeColor;
    }

    @Override
    public int getPrimaryColor() {
        return dark ? DARK_SURFACE : themeColor;
    }

    @Override
    public int getTintColor() {
        return Color.WHITE;
    }

    @Override
    public int getTextColor() {
        return dark ? Color.WHITE : LIGHT_TEXT;
    }

    @Override
    public int getSecondaryTextColor() {
        return dark ? 0xFF9AA0A6 : 0xFF757575;
    }

    @Override
    public int getDividerColor() {
        return dark ? 0xFF3C4043 : 0xFFE0E0E0;
    }

    @Override
    public int getStatusBarColor() {
        return getPrimaryColor();
    }

    @Override
    public int getPreviewStatusBarColor() {
        return getPreviewBackgroundColor();
    }

    public int getPreviewBackgroundColor() {
        return Color.BLACK;
    }

    public int getBackgroundColor() {
        return dark ? DARK_BACKGROUND : Color.WHITE;
    }

    /** Colour of unselected icons on the page background. */
    public int getIconColor() {
        return getTextColor();
    }

    /** Tab text on the toolbar. */
    public int getTabColor() {
        return getTintColor();
    }

    public int getIndicatorColor() {
        return getTintColor();
    }

    public int getDialogBackgroundColor() {
        return dark ? DARK_SURFACE : Color.WHITE;
    }

    public int getDialogTextColor() {
        return getTextColor();
    }

    public int getDialogIconColor() {
        return getIconColor();
    }

    public int getDialogAccentColor() {
        return getAccentColor();
    }

    /** The rounded card a dialog's content sits on. */
    public Drawable getDialogBackground() {
        return roundRect(getDialogBackgroundColor(), 12);
    }

    public Drawable getBackgroundDrawable() {
        return getDialogBackground();
    }

    @Override
    public Drawable getPopupBackground() {
        return roundRect(getDialogBackgroundColor(), 8);
    }

    /** True when the navigation bar is light and needs dark buttons. */
    public boolean isNavigationLight() {
        return !dark;
    }

    public boolean isDarkNavigation() {
        return isNavigationLight();
    }

    /** Tells the ad library which of its layouts (light or dark) fits the screens. */
    public String getAdKey() {
        return dark ? "dark" : "light";
    }

    private static Drawable roundRect(int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusDp * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }
}
