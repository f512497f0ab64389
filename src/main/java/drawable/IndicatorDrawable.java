/*
 * Draws a theme-coloured pill of fixed pixel width and height that sits on the bottom edge of its
 * bounds, centred across them.
 */
package drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import media.album.photo.gallery.R;

/** A tab indicator: a rounded bar of fixed width and height, centred under the tab. */
public class IndicatorDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;

    public IndicatorDrawable(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        paint.setColor(ContextCompat.getColor(context, R.color.theme));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // With bounds 0–100 wide, width 20 and height 4: left is 40, right 60 and top bottom − 4;
        // a radius of height / 2 rounds each end into a half circle.
        float left = bounds.centerX() - width / 2f;
        float top = bounds.bottom - height;
        canvas.drawRoundRect(left, top, left + width, bounds.bottom, height / 2f, height / 2f, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded ends and the area outside the bar leave pixels undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
