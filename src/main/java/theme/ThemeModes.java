package theme;

import media.album.photo.gallery.R;

/**
 * Names of the theme modes, indexed by GallerySettings.getThemeMode(): 0 follows the system,
 * 1 is light, 2 is dark.
 */
public final class ThemeModes {
    public static final int[] TITLES = {R.string.theme_mode_system, R.string.theme_mode_light, R.string.theme_mode_dark};
    public static final int[] NAMES = TITLES;

    private ThemeModes() {
    }
}
