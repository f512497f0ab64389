package app.toolkit;

import android.graphics.drawable.GradientDrawable;

/** GradientDrawable shapes and orientations. */
public final class GradientUtil {
    private GradientUtil() {
    }

    /** A rectangle of one colour with all corners rounded by radius px. */
    public static GradientDrawable createRoundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** radii: x and y of top-left, top-right, bottom-right, bottom-left, as in setCornerRadii. */
    public static GradientDrawable roundRect(int color, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /** An angle in degrees, as android:angle in a gradient: 0 left to right, 90 bottom to top, steps of 45. */
    public static GradientDrawable.Orientation toOrientation(int angle) {
        switch (((angle % 360) + 360) % 360) {
            case 45:
                return GradientDrawable.Orientation.BL_TR;
            case 90:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case 135:
                return GradientDrawable.Orientation.BR_TL;
            case 180:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case 225:
                return GradientDrawable.Orientation.TR_BL;
            case 270:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case 315:
                return GradientDrawable.Orientation.TL_BR;
            default:
                return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }
}
