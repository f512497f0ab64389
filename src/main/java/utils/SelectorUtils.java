package utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import util.ColorStateUtils;

/**
 * Drawables and colour lists that follow a view's selected state.
 */
public final class SelectorUtils {

    private SelectorUtils() {
    }

    /**
     * selected while the view is selected, pressed (when not null) while it is pressed, otherwise
     * normal.
     */
    public static Drawable createDrawable(Drawable normal, Drawable selected, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        drawable.addState(new int[0], normal);
        return drawable;
    }

    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return ColorStateUtils.createColorStateList(normalColor, selectedColor);
    }
}
