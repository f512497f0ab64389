/*
 * Draws three evenly spaced rings and, while an animator exists, a sweep-gradient beam turned by
 * the current angle. startScan replaces any animator with one that moves the angle from 0 to 360
 * every 2 s without end, redrawing on each step. stopScan cancels it and redraws without the beam.
 * The view also stops the scan itself when detached.
 */
package com.prisario.gallery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** Radar shown while a scan runs: rings with a beam turning once every 2 s between startScan and stopScan. */
public class RadarView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float angle;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0x66FFFFFF);
    }

    public void startScan() {
        // Stopping first keeps a second call from leaving an earlier animator running.
        stopScan();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopScan() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            // Redrawing removes the beam at once.
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is centred on the view, so it is rebuilt whenever the size changes.
        beamPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, 0xAAFFFFFF));
    }

    @Override
    protected void onDetachedFromWindow() {
        // The infinite animator would otherwise keep running and invalidating after the view
        // leaves the window.
        stopScan();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius leaves room for the stroke so the outer ring is not clipped; the rings sit at
        // one, two and three thirds of it.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        if (animator != null) {
            canvas.save();
            // Rotating the canvas turns the fixed gradient by the current angle; save and restore
            // keep that rotation away from later drawing.
            canvas.rotate(angle, cx, cy);
            canvas.drawCircle(cx, cy, radius, beamPaint);
            canvas.restore();
        }
    }
}
