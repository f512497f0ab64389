/*
 * Draws a square button filled by a GradientDrawable built from a colour array, gradient type,
 * orientation and corner radius. Each setter stores its value, rebuilds the drawable through
 * updateDrawable and redraws. onSizeChanged rebuilds it again, because the radial radius, round
 * corners and bounds all depend on the current width.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtils;

import app.toolkit.GradientUtil;

/**
 * 渐变颜色按钮
 */
public class ColorGradientButton extends View {
    public ColorGradientButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final GradientDrawable drawable;
    private int[] colors;
    private int gradientType;
    private int orientation;
    private int shape = 0;
    private int cornerRadius;

    private void updateDrawable() {
        drawable.setGradientType(gradientType);
        // GradientUtil.toOrientation turns the stored int into a GradientDrawable orientation.
        drawable.setOrientation(GradientUtil.toOrientation(orientation));
        drawable.setColors(colors);
        if (gradientType == GradientDrawable.RADIAL_GRADIENT) {
            // Radial gradients start at the bottom centre and reach one full width, so on a 60px
            // button the colours spread 60px from that point. Other gradient types are centred in
            // the middle.
            drawable.setGradientCenter(0.5f, 1f);
            drawable.setGradientRadius(getWidth());
        } else {
            drawable.setGradientCenter(0.5f, 0.5f);
        }
        // 圆形时圆角取宽度一半
        if (shape == 1) {
            drawable.setCornerRadius((int) (getWidth() / 2.f));
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        updateDrawable();
        invalidate();
    }

    public void setGradientType(int gradientType) {
        this.gradientType = gradientType;
        updateDrawable();
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        updateDrawable();
        invalidate();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateDrawable();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        // Measures again at the smaller side to keep the view square, e.g. 100 by 80 becomes 80 by
        // 80.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDrawable();
    }

    public ColorGradientButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.drawable = new GradientDrawable();
        this.drawable.setShape(GradientDrawable.RECTANGLE);
        this.cornerRadius = DensityUtils.dp2px(getContext(), 4);
        this.colors = new int[]{0xffffffff, 0xff000000};
        // The width is still 0 at this point, so the bounds and radial radius stay empty until
        // onSizeChanged runs updateDrawable with the real size. The default colours run from white
        // to black.
        updateDrawable();
    }
}
