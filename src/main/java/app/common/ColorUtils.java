/*
 * Replaces a color's alpha with a 0–1 fraction scaled to 0–255 and truncated, so 0.5 gives 127.
 */
package app.common;

import android.graphics.Color;

public abstract class ColorUtils {

    public static int withAlpha(int color, float alpha) {
        return Color.argb((int) (alpha * 255.0F),
                Color.red(color), Color.green(color), Color.blue(color));
    }
}
