package app.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/** Plain shape backgrounds built in code. */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /** A rectangle of one colour with rounded corners (radius in px). */
    public static GradientDrawable roundedBackground(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** A rounded background that shows pressedColor while pressed and normalColor otherwise. */
    public static Drawable createStateDrawable(int normalColor, int pressedColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, roundedBackground(radius, pressedColor));
        drawable.addState(new int[]{}, roundedBackground(radius, normalColor));
        return drawable;
    }
}
