/*
 * Draws a round download badge whose look comes from two fields set by the caller, state and
 * progress. Each setter calls invalidate, so onDraw repaints from the new values. States 0 to 2
 * share a dimmed background ring; state 0 adds an arrow and state 2 a white arc. State 3 hides the
 * view entirely instead of drawing.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A resource's download badge. States: 0 not downloaded (an arrow in a circle), 1 waiting (a
 * dimmed ring), 2 downloading (a ring filling with the progress), 3 downloaded (nothing shown).
 */
public class DownloadProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int state;
    private float progress;

    public DownloadProgressView(Context context) {
        super(context);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        this.state = state;
        // GONE also frees the badge's layout space. Any other state value makes the view visible
        // again.
        setVisibility(state == 3 ? GONE : VISIBLE);
        invalidate();
    }

    /** The fraction downloaded, 0..1. */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing is sized to the shorter side. For a 100 px view: stroke 10, oval from 10 to
        // 90 on both axes, shaft from y 30 to 68 at x 50, and arms from (35,53) and (65,53)
        // meeting at (50,68).
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        oval.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x99000000);
        // The dimmed ring is drawn for every visible state. For state 1 it is the whole badge.
        canvas.drawOval(oval, paint);
        paint.setColor(0xFFFFFFFF);
        if (state == 0) {
            float c = size / 2f;
            canvas.drawLine(c, size * 0.3f, c, size * 0.68f, paint);
            canvas.drawLine(size * 0.35f, size * 0.53f, c, size * 0.68f, paint);
            canvas.drawLine(size * 0.65f, size * 0.53f, c, size * 0.68f, paint);
        } else if (state == 2) {
            // The arc starts at -90 degrees, the top, and sweeps clockwise. A progress of 0.25
            // gives a 90 degree quarter ring.
            canvas.drawArc(oval, -90, 360 * progress, false, paint);
        }
    }
}
