package util;

import android.content.res.ColorStateList;

/**
 * Colour lists for views that change colour when selected.
 */
public final class ColorStateUtils {

    private ColorStateUtils() {
    }

    /**
     * normalColor, and selectedColor while the view is selected.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedColor, normalColor});
    }

    public static ColorStateList createTintList(int normalColor, int selectedColor) {
        return createColorStateList(normalColor, selectedColor);
    }
}
