/*
 * Draws an indeterminate progress ring: one arc whose two ends take turns advancing around the
 * circle while the canvas rotates. updateAngles turns a progress value into start, sweep and
 * rotation, draw renders that arc, and the animator listener carries the end angle into the next
 * pass and counts passes modulo five. Instances come only from the nested Builder, whose positive
 * values override the defaults set in the constructor.
 */
package com.prisario.gallery.view.loadingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.Interpolator;

import spinner.SpinnerDrawable;

import theme.ThemeManager;

import util.DensityUtils;

public class LoadingDrawable extends SpinnerDrawable {
    private static final int[] COLORS = new int[]{-65536, -16711936, -16776961};
    private static final Interpolator INTERPOLATOR = new android.view.animation.PathInterpolator(0.4F, 0.0F, 0.2F, 1.0F);
    /**
     * Arc color, read from the current theme at construction; it is applied to the paint on every
     * draw, so setColor shows on the next frame.
     */
    private int color;
    private float ringInset;
    private float ringPadding;
    private float strokeWidth;
    /**
     * Count of completed animation passes, kept in 0 to 4 by the repeat listener and used to
     * offset the rotation.
     */
    private float cycle;
    private float sweepAngle;
    private float startAngle;
    private float endAngle;
    private float rotationAngle;
    /**
     * Angles the arc's ends grow from during the current pass; on repeat both take the previous
     * end angle, so each pass continues where the last stopped.
     */
    private float baseStartAngle;
    private float baseEndAngle;

    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();

    static float getEndAngle(LoadingDrawable loadingDrawable) {
        return loadingDrawable.endAngle;
    }

    static float getCycle(LoadingDrawable loadingDrawable) {
        return loadingDrawable.cycle;
    }

    static void setCycle(LoadingDrawable loadingDrawable, float f) {
        loadingDrawable.cycle = f;
    }

    static void setStartAngle(LoadingDrawable loadingDrawable, float f) {
        loadingDrawable.startAngle = f;
    }

    static void applyBuilder(LoadingDrawable loadingDrawable, Builder builder) {
        loadingDrawable.applyConfig(builder);
    }

    static void resetAngles(LoadingDrawable loadingDrawable) {
        loadingDrawable.syncAngles();
    }

    private void applyConfig(Builder builder) {
        // A builder value of zero or less keeps the current setting, so only positive values
        // override the defaults; width, height and borderWidth are inherited fields.
        width = Builder.getWidth(builder) > 0 ? Builder.getWidth(builder) : width;
        height = Builder.getHeight(builder) > 0 ? Builder.getHeight(builder) : height;
        strokeWidth = Builder.getStrokeWidth(builder) > 0 ? Builder.getStrokeWidth(builder) : strokeWidth;
        ringPadding = Builder.getPadding(builder) > 0 ? Builder.getPadding(builder) : ringPadding;
        borderWidth = Builder.getBorderWidth(builder) > 0 ? Builder.getBorderWidth(builder) : borderWidth;
        initPaint();
        computeRingInset(width, height);
    }

    private void initDefaults(Context context) {
        strokeWidth = DensityUtils.dp2px(context, 2.5F);
        ringPadding = DensityUtils.dp2px(context, 12.5F);
        color = ThemeManager.getInstance().getTheme().getThemeColor();
        computeRingInset(width, height);
    }

    private void computeRingInset(float boundsWidth, float boundsHeight) {
        // Example: in 100 x 100 bounds with 30 px padding and a 5 px stroke, inset is 50 - 30 =
        // 20, above the minimum ceil(2.5) = 3; with 48 px padding it would be 2 and is raised to
        // 3.
        float inset = Math.min(boundsWidth, boundsHeight) / 2.0F - ringPadding;
        float minInset = (float) Math.ceil(strokeWidth / 2.0F);
        // Keep the stroke inside the bounds
        ringInset = inset < minInset ? minInset : inset;
    }

    private void resetState() {
        endAngle = 0.0F;
        startAngle = 0.0F;
        baseStartAngle = 0.0F;
        baseEndAngle = 0.0F;
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void syncAngles() {
        baseStartAngle = endAngle;
        baseEndAngle = endAngle;
    }

    /**
     * As progress runs from 0 to 1, the start moves 288 degrees over the first half and the end
     * 288 over the second, so on the first pass the sweep reaches -288 at progress 0.5 and shrinks
     * toward zero by 1. Equal ends leave the previous sweep in place. Rotation is 216 x (progress
     * + cycle), e.g. 216 x (0.5 + 2) = 540, reaching 1080, a multiple of 360, at the end of the
     * fifth pass, so wrapping cycle to 0 keeps the orientation.
     */
    protected void updateAngles(float progress) {
        // The arc's start moves in the first half of the cycle, its end in the second half
        if (progress <= 0.5F)
            startAngle = (baseStartAngle + INTERPOLATOR.getInterpolation(progress / 0.5F) * 288.0F);
        if (progress > 0.5F)
            endAngle = (baseEndAngle + INTERPOLATOR.getInterpolation((progress - 0.5F) / 0.5F) * 288.0F);
        if (Math.abs(endAngle - startAngle) > 0.0F)
            sweepAngle = (endAngle - startAngle);
        rotationAngle = (216.0F * progress + cycle / 5.0F * 1080.0F);
    }

    protected void draw(Canvas canvas) {
        // Rotation is applied around the inset ring's center and undone by restoreToCount, so it
        // doesn't carry over to later drawing on the same canvas.
        int saveCount = canvas.save();
        bounds.set(renderBounds);
        bounds.inset(ringInset, ringInset);
        canvas.rotate(rotationAngle, bounds.centerX(), bounds.centerY());
        if (sweepAngle != 0.0F) {
            paint.setColor(color);
            canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Zeroes the four angles; cycle is left as is and is reset by the listener when the animation
     * starts.
     */
    protected void reset() {
        resetState();
    }

    protected void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    protected void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Private, so instances come from Builder.build; defaults are set here before the builder's
     * values are applied over them.
     */
    private LoadingDrawable(Context context) {
        super(context);
        initDefaults(context);
        initPaint();
        addAnimatorListener(animatorListener);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * On each repeat the next pass begins at the current end angle, with start and both bases
     * moved there, and the pass count advances, wrapping 4 back to 0.
     */
    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        public void onAnimationRepeat(Animator animator) {
            super.onAnimationRepeat(animator);
            resetAngles(LoadingDrawable.this);
            setStartAngle(LoadingDrawable.this, getEndAngle(LoadingDrawable.this));
            setCycle(LoadingDrawable.this, (getCycle(LoadingDrawable.this) + 1.0F) % 5.0F);
        }

        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            setCycle(LoadingDrawable.this, 0.0F);
        }
    };

    public static class Builder {
        private int width;
        private int height;
        private Context context;

        private int strokeWidth;
        private int padding;
        private int borderWidth;

        static int getPadding(Builder builder) {
            return builder.padding;
        }

        static int getBorderWidth(Builder builder) {
            return builder.borderWidth;
        }

        static int getHeight(Builder builder) {
            return builder.height;
        }

        static int getStrokeWidth(Builder builder) {
            return builder.strokeWidth;
        }

        static int getWidth(Builder builder) {
            return builder.width;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDrawable build() {
            LoadingDrawable loadingDrawable = new LoadingDrawable(context);
            LoadingDrawable.applyBuilder(loadingDrawable, this);
            return loadingDrawable;
        }
    }
}
