/*
 * Draws a filled disc in the colour parsed from the view's tag, white when the tag is not a
 * String, and while checked a ring in the same colour around it; setChecked redraws.
 */
package com.prisario.photoeditor.view.editor.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round channel button of the curve editor, filled with the colour given as its tag
 * ("#AARRGGBB"); the checked one gets a ring.
 */
public class ColorAdjustButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public ColorAdjustButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the shorter side: the disc takes 0.6 of it and the ring, centred at 0.88 with
        // width 0.12, ends at 0.94, inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        paint.setColor(getTag() instanceof String ? Color.parseColor((String) getTag()) : Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 0.6f, paint);
        if (checked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r * 0.12f);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 0.88f, paint);
        }
    }
}
