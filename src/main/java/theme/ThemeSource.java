package theme;

import java.util.ArrayList;
import java.util.List;

import app.common.GallerySettings;

/**
 * The themes a user can pick: one light theme per main colour (nine, as ColorThemeDialog shows),
 * and the dark theme.
 */
public class ThemeSource {
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00,
            0xFF00897B, 0xFFD81B60, 0xFF3949AB, 0xFF6D4C41};

    private final List<ThemeConfig> themes = new ArrayList<>();
    private final ThemeConfig darkTheme = new ThemeConfig(0xFF90CAF9, true);

    public ThemeSource() {
        for (int color : COLORS) {
            themes.add(new ThemeConfig(color, false));
        }
    }

    public List<ThemeConfig> getThemes() {
        return themes;
    }

    /**
     * The light theme in the colour the user saved, or the first colour when none was saved.
     */
    public ThemeConfig getLightTheme() {
        int saved = GallerySettings.getInstance().getThemeColor();
        for (ThemeConfig theme : themes) {
            if (theme.getThemeColor() == saved) {
                return theme;
            }
        }
        return themes.get(0);
    }

    public ThemeConfig getDarkTheme() {
        return darkTheme;
    }
}
