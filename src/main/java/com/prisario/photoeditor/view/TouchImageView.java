/*
 * Shows a drawable through its own Matrix so it can zoom and pan. resetZoom builds the fit-centre
 * matrix, and it reruns whenever the drawable or view size changes. Touches feed a
 * ScaleGestureDetector and a GestureDetector, which post-multiply that matrix. apply() then slides
 * the image back over the view. The scale field tracks zoom relative to the fit-centre base, and
 * it is what keeps zoom between 1 and maxScale.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image shown whole (fit centre) that the user zooms with two fingers, from 1x up to the
 * maximum scale, and moves with one once zoomed. A tap still counts as a click.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;
    private float maxScale = 3f;
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so the resulting scale stays in [1, maxScale]. With scale
                // 2.5, maxScale 3 and a gesture of 1.5, the factor becomes 1.2 and scale lands on
                // 3. With scale 1.2 and a gesture of 0.5, the factor becomes 1/1.2 and scale lands
                // on 1.
                float factor = Math.max(1f / scale, Math.min(maxScale / scale, detector.getScaleFactor()));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x the image already fits, so drags are ignored. Returning true still
                // consumes the scroll.
                if (scale > 1f) {
                    matrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /** Back to the whole image, fit centre. */
    public void resetZoom() {
        if (matrix == null) {
            return; // ImageView's constructor sets a src drawable before this view's fields exist
        }
        Drawable drawable = getDrawable();
        scale = 1f;
        matrix.reset();
        // When there is no drawable or no layout yet, the matrix stays identity. onSizeChanged
        // calls this again once the view has a width.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    /** Keeps the zoomed image over the view: no gap shows at an edge the image could cover. */
    private void apply() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
            // Along an axis where the image is no wider than the view, it is centred. Otherwise
            // only a gap at an edge is closed. For example, with width 100 and bounds 10 to 250:
            // dx = min(0,-10) + max(0,100-250) = -10, which moves the left edge to 0.
            float dx = bounds.width() <= getWidth() ? getWidth() / 2f - bounds.centerX()
                    : Math.min(0, -bounds.left) + Math.max(0, getWidth() - bounds.right);
            float dy = bounds.height() <= getHeight() ? getHeight() / 2f - bounds.centerY()
                    : Math.min(0, -bounds.top) + Math.max(0, getHeight() - bounds.bottom);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit-centre matrix depends on the view's size, so any resize discards the zoom.
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        // super.onTouchEvent keeps clicks working. Returning true keeps the rest of the gesture
        // coming to both detectors.
        super.onTouchEvent(event);
        return true;
    }
}
