/*
 * A text view whose text colour comes from a state list built from the normal and accent colours,
 * and which draws a small accent dot at the bottom centre while selected.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.ids.ColorRes;
import util.DensityUtils;
import utils.SelectorUtils;

public class TextViewIndicator extends AppCompatTextView {

    private Paint indicatorPaint;
    private int indicatorRadius;

    public TextViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Both constructors call this, so either inflation path gets the same paint, radius and
     * colours.
     */
    private void init() {
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(ContextCompat.getColor(getContext(), ColorRes.accent));
        indicatorRadius = DensityUtils.dp2px(getContext(), 2);
        setTextColor(SelectorUtils.createColorStateList(ContextCompat.getColor(getContext(), ColorRes.textNormal),
                ContextCompat.getColor(getContext(), ColorRes.accent)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // The dot's centre is one radius above the bottom edge, so the 2 dp dot just touches
            // it.
            canvas.drawCircle(getWidth() / 2f, getHeight() - indicatorRadius, indicatorRadius, indicatorPaint);
        }
    }
}
