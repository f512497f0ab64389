package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour from a picture laid over the editing area: the colour under the finger goes to
 * the listener while it moves, and lifting the finger ends the pick (hideColorPicker). The
 * picture is stretched over the view.
 */
public class ColorPickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap source;
    private OnColorPickListener listener;
    private float x = -1;
    private float y = -1;
    private int color;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorPickListener(OnColorPickListener listener) {
        this.listener = listener;
    }

    public void setSourceBitmap(Bitmap source) {
        this.source = source;
    }

    /** Puts the loupe back in the middle, with no colour picked yet. */
    public void resetPicker() {
        x = getWidth() / 2f;
        y = getHeight() / 2f;
        color = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        x = Math.max(0, Math.min(getWidth() - 1, event.getX()));
        y = Math.max(0, Math.min(getHeight() - 1, event.getY()));
        color = source.getPixel((int) (x * source.getWidth() / getWidth()), (int) (y * source.getHeight() / getHeight())) | 0xFF000000;
        if (listener != null) {
            listener.onColorPicked(color);
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                listener.hideColorPicker();
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (x < 0) {
            return;
        }
        float radius = 28 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color == 0 ? 0x66FFFFFF : color);
        canvas.drawCircle(x, y - radius * 1.5f, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, y - radius * 1.5f, radius, paint);
        canvas.drawCircle(x, y, 6, paint);
    }

    public interface OnColorPickListener {
        void onColorPicked(int color);

        void hideColorPicker();
    }
}
