/*
 * Draws a pager's selection bar. The navigator reports the marked tab's left and right edges
 * through onPositionChanged, and onDraw centres a rounded rectangle between them using the width,
 * offsets, radius and colour set beforehand.
 */
package indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import navigatorapi.PagerIndicator;

/**
 * A rounded bar of lineWidth px centred on the marked tab, as tall as the view less yOffset at the
 * top and bottom, and xOffset narrower at each side.
 */
public class LineIndicator extends View implements PagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float lineWidth, xOffset, yOffset, roundRadius;
    /**
     * A value of -1 means no position has been reported yet, and onDraw draws nothing while it
     * stays negative.
     */
    private float center = -1;

    public LineIndicator(Context context) {
        super(context);
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onPositionChanged(float left, float right) {
        center = (left + right) / 2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (center < 0) {
            return;
        }
        // Half the bar's width: lineWidth 40 with xOffset 4 gives 16, so the bar is 32 px wide
        // around the centre.
        float half = lineWidth / 2 - xOffset;
        rect.set(center - half, yOffset, center + half, getHeight() - yOffset);
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
    }
}
