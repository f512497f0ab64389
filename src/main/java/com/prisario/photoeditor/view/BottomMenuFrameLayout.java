/*
 * A FrameLayout that paints a 1dp line in the bottom menu divider colour along its top edge. Both
 * constructors prepare the paint through initPaint before any drawing happens.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import util.DensityUtils;

import app.ids.ColorRes;

public class BottomMenuFrameLayout extends FrameLayout {

    private Paint borderPaint;

    public BottomMenuFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
        borderPaint.setColor(ContextCompat.getColor(getContext(), ColorRes.bottom_menu_divider));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The line spans the current width on every draw. Drawing it before super.dispatchDraw
        // puts the children on top, so a child reaching the top edge covers the line.
        canvas.drawLine(0,0,getWidth(),0,borderPaint);
        super.dispatchDraw(canvas);
    }

    public BottomMenuFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

}
