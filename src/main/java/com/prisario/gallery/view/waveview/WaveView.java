/*
 * Draws white stroked circles that spread out from the view's centre. While running, a Runnable
 * that posts itself again adds a circle every waveInterval ms. Each circle's radius moves from
 * minRadius to maxRadius over duration ms through the interpolator, and its alpha fades as the
 * radius nears maxRadius. onDraw drops expired circles and schedules another redraw 10 ms later
 * while any remain. Attaching to a window starts the waves; detaching stops them and clears them.
 */
package com.prisario.gallery.view.waveview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import anim.WaveInterpolator;

import app.ids.StyleableIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {
    private Interpolator interpolator;
    private float maxRadius;
    private float minRadius;
    private long duration;
    private float maxRatio = .95f;
    private int waveInterval;
    private List waves = new ArrayList<>();
    private long lastWaveTime;
    private Paint paint;
    private boolean running;
    /**
     * Reposts itself only while running is true, so clearing that flag ends the chain at its next
     * run.
     */
    private Runnable waveRunnable = new Runnable() {
        public void run() {
            if (running) {
                addWave();
                postDelayed(waveRunnable, waveInterval);
            }
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.interpolator = new WaveInterpolator();
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.WaveView);
        maxRadius = array.getDimension(StyleableIds.WaveView_maxSize, 0);
        // maxSize is a diameter and is halved into a radius; a missing or zero value gives 50 px.
        // For example, a maxSize of 200 gives 100.
        maxRadius = maxRadius != 0 ? maxRadius / 2 : 50;
        minRadius = array.getDimension(StyleableIds.WaveView_minRadius, 0);
        duration = array.getInteger(StyleableIds.WaveView_duration, 5000);
        waveInterval = array.getInteger(StyleableIds.WaveView_interval, 700);
        array.recycle();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void addWave() {
        long currentTime = System.currentTimeMillis();
        // Limits adding to at most one wave per waveInterval ms, even when this runs more often,
        // for example after a quick stop() then start().
        if (currentTime - lastWaveTime < waveInterval)
            return;
        WaveCircle waveCircle = new WaveCircle();
        waves.add(waveCircle);
        invalidate();
        lastWaveTime = currentTime;
    }

    public void start() {
        if (!running) {
            running = true;
            // Runs synchronously, so the first wave appears at once and the next run is scheduled.
            waveRunnable.run();
        }
    }

    public void stop() {
        running = false;
        waves.clear();
        invalidate();
    }

    protected void onAttachedToWindow() {
        start();
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas) {
        Iterator iterator = this.waves.iterator();
        while (iterator.hasNext()) {
            WaveCircle waveCircle = (WaveCircle) iterator.next();
            float radius = waveCircle.getRadius();
            // The radius is read first; a circle older than duration ms is removed through the
            // iterator rather than drawn.
            if (System.currentTimeMillis() - waveCircle.startTime < duration) {
                paint.setAlpha(waveCircle.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else
                iterator.remove();
        }
        // Keeps the animation going by redrawing about every 10 ms; it stops by itself once the
        // list is empty.
        if (waves.size() > 0)
            postInvalidateDelayed(10);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // Reduces the view to a square with the smaller side. For example, 300x200 becomes 200x200
        // when super.onMeasure is given EXACTLY specs.
        int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY));
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // When no minRadius is set, it defaults to 95% of half the smaller side: a 200x200 view
        // gives 95.
        if (minRadius <= 0)
            minRadius = Math.min(w, h) * maxRatio / 2;
    }

    private class WaveCircle {
        /**
         * Each circle's age is measured from when it is created in addWave.
         */
        private long startTime = System.currentTimeMillis();

        public WaveCircle() {
        }

        int getAlpha() {
            // The ratio is 0 at minRadius and 1 at maxRadius, and alpha falls from 255 toward 0
            // along the interpolated curve.
            float ratio = (getRadius() - minRadius) / (maxRadius - minRadius);
            return (int) (255.0f - interpolator.getInterpolation(ratio) * 255);
        }

        float getRadius() {
            // Elapsed time as a fraction of duration: with a duration of 5000, 2500 ms gives 0.5.
            float timeRatio = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return minRadius + interpolator.getInterpolation(timeRatio) * (maxRadius - minRadius);
        }
    }
}
