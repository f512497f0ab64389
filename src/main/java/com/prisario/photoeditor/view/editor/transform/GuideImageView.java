/*
 * Draws the image through the matrix set on the view, with two vertical and two horizontal lines
 * at the thirds when the guide is on. Touch handling keeps the angle of the line from the first to
 * the second pointer in lastAngle and reports only the difference between moves.
 * createTransformedBitmap reuses the on-screen image matrix, so the output matches the view.
 */
package com.prisario.photoeditor.view.editor.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image drawn through its image matrix, under a rule-of-thirds guide grid. A two-finger twist
 * reports the change of angle to the rotate listener; createTransformedBitmap renders what the view
 * shows at another scale.
 */
public class GuideImageView extends AppCompatImageView {
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean guideVisible;
    private RotateListener rotateListener;
    /**
     * NaN means there is no reference angle, so the next two-finger event only records one and
     * reports nothing.
     */
    private float lastAngle = Float.NaN;

    public GuideImageView(Context context) {
        this(context, null);
    }

    public GuideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With MATRIX, the image matrix is used exactly as set, which createTransformedBitmap
        // relies on.
        setScaleType(ScaleType.MATRIX);
        guidePaint.setColor(0x99FFFFFF);
        guidePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setGuideVisible(boolean visible) {
        guideVisible = visible;
        invalidate();
    }

    public void setRotateListener(RotateListener listener) {
        rotateListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guideVisible) {
            for (int i = 1; i < 3; i++) {
                float x = getWidth() * i / 3f, y = getHeight() * i / 3f;
                canvas.drawLine(x, 0, x, getHeight(), guidePaint);
                canvas.drawLine(0, y, getWidth(), y, guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger lifting resets the angle, so the turn never jumps when the tracked pair of
        // pointers changes.
        if (event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            lastAngle = Float.NaN;
            return true;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (!Float.isNaN(lastAngle) && rotateListener != null) {
            float delta = angle - lastAngle;
            // Wraps the change into -180..180 across the atan2 seam: going from 170 to -175 gives
            // -345, plus 360 = 15.
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            rotateListener.onRotate(delta);
        }
        lastAngle = angle;
        return true;
    }

    /** The view's picture (image through its matrix, no guides) scaled by scale into width x height. */
    public Bitmap createTransformedBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Canvas canvas = new Canvas(result);
            // Points pass through the image matrix first and then the scale, so view pixels grow
            // by scale; any other drawable leaves the result transparent.
            canvas.scale(scale, scale);
            canvas.concat(getImageMatrix());
            canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    public interface RotateListener {
        void onRotate(float deltaAngle);
    }
}
