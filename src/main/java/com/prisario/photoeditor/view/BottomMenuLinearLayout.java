/*
 * A LinearLayout that draws a 1dp divider-coloured line across its top edge, behind its children.
 * The paint is built once in each constructor through initPaint.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import util.DensityUtils;

import app.ids.ColorRes;

public class BottomMenuLinearLayout extends LinearLayout {
    private Paint borderPaint;

    public BottomMenuLinearLayout(Context context, AttributeSet attrs) {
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
        // getWidth is read on every draw, so the line follows resizes. Because it is drawn before
        // dispatching to the children, they are painted over it.
        canvas.drawLine(0,0,getWidth(),0,borderPaint);
        super.dispatchDraw(canvas);
    }


    public BottomMenuLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

}
