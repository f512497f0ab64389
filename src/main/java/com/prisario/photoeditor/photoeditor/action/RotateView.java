/*
 * Draws a dashed quarter grid and a rotatable crosshair over the view, and turns one-finger drags
 * around the view centre into an angle that an OnRotateListener receives in degrees. The angle is
 * kept in currentAngle as radians with the sign flipped, so d degrees is stored as -d / 57.295776.
 * setAngle and drags both go through updateAngle, which limits how often the listener is called
 * and redraws. setAngleRange limits drags to half the range on each side of zero. onSizeChanged
 * must run before drawing so that the centre and both paths exist.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

class RotateView extends FullscreenToolView {
    private final Path gridPath = new Path();
    private final Path linePath = new Path();
    private final Paint paint = new Paint();
    private final int lineColor;
    private final int highlightColor;
    private float maxAngle, minAngle;
    private int centerX, centerY;
    /**
     * startTouchAngle and startAngle anchor the current drag; lastDegrees is the last value passed
     * to the listener.
     */
    private float currentAngle, startTouchAngle, startAngle, lastDegrees;
    private boolean gridVisible;
    private OnRotateListener listener;

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{15, 5}, 1));
        paint.setStrokeWidth(2);
        this.lineColor = 0x99CCCCCC;
        this.highlightColor = 0x99008AFF;
    }

    public final void showGrid() {
        gridVisible = true;
        invalidate();
    }

    /**
     * Returns the finger's angle in radians around the centre, counter-clockwise from the positive
     * x axis, with y flipped so that up is positive. atan only covers (-π/2, π/2), so points left
     * of the centre are shifted by π: a touch 10 px left of and 10 px above the centre gives
     * atan(-1) = -π/4, plus π = 3π/4.
     */
    private float getTouchAngle(MotionEvent event) {
        float x = event.getX() - centerX;
        float y = centerY - event.getY();
        float angle;
        if (x == 0) {
            angle = y >= 0 ? (float) Math.PI / 2f : (float) -Math.PI / 2f;
        } else {
            angle = (float) Math.atan(y / x);
        }
        // Map the atan result to the full circle
        if (angle >= 0 && x < 0) {
            angle -= (float) Math.PI;
        } else if (angle < 0 && x < 0) {
            angle += (float) Math.PI;
        }
        return angle;
    }

    public final void setAngle(float degrees) {
        updateAngle(degrees, false);
    }

    private void updateAngle(float degrees, boolean user) {
        // degrees to radians
        currentAngle = -degrees / 57.295776f;
        // The listener fires only when the angle is more than one degree from the last reported
        // value, and lastDegrees changes only then: starting from 0, 0.5 is skipped and 1.5 is
        // reported. invalidate still runs every time.
        if (Math.abs(degrees - lastDegrees) > 1) {
            if (listener != null) {
                listener.onAngleChanged(degrees, user);
            }
            lastDegrees = degrees;
        }
        invalidate();
    }

    public final void setOnRotateListener(OnRotateListener listener) {
        this.listener = listener;
    }

    /**
     * range is the whole span in degrees: 60 gives ±30°, about ±0.5236 rad; 360 or more removes
     * the limit.
     */
    public final void setAngleRange(float range) {
        if (range >= 360) {
            maxAngle = Float.POSITIVE_INFINITY;
        } else {
            maxAngle = range / 57.295776f / 2;
        }
        minAngle = -maxAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gridVisible) {
            canvas.save();
            canvas.clipRect(bounds);
            paint.setColor(lineColor);
            canvas.drawPath(gridPath, paint);
            // The grid stays fixed and only the crosshair turns; -currentAngle × 57.295776 gives
            // back the degrees value, which canvas.rotate applies clockwise around the centre.
            canvas.rotate(-currentAngle * 57.295776f, centerX, centerY);
            paint.setColor(highlightColor);
            canvas.drawPath(linePath, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        linePath.reset();
        // Lines long enough to still cover the view when rotated
        float radius = (float) Math.hypot(centerX, centerY);
        float overflowX = radius - centerX;
        linePath.moveTo(-overflowX, centerY);
        linePath.lineTo(overflowX + getWidth(), centerY);
        float overflowY = radius - centerY;
        linePath.moveTo(centerX, -overflowY);
        linePath.lineTo(centerX, overflowY + getHeight());
        gridPath.reset();
        // Grid lines sit at quarter steps of the bounds width and height, strictly inside bounds.
        float x = bounds.width() / 4f;
        for (float lineX = bounds.left + x; lineX < bounds.right; lineX += x) {
            gridPath.moveTo(lineX, bounds.top);
            gridPath.lineTo(lineX, bounds.bottom);
        }
        float y = bounds.height() / 4f;
        for (float lineY = bounds.top + y; lineY < bounds.bottom; lineY += y) {
            gridPath.moveTo(bounds.left, lineY);
            gridPath.lineTo(bounds.right, lineY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new drag starts from whatever angle is showing now.
                    startAngle = currentAngle;
                    startTouchAngle = getTouchAngle(event);
                    if (listener != null) {
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float touchAngle = getTouchAngle(event);
                    // The candidate angle is the start angle plus how far the finger has turned
                    // around the centre.
                    float currentAngle = touchAngle - startTouchAngle + startAngle;
                    // Past a limit the angle is held, and both anchors are reset to the held angle
                    // and the finger's position, so turning back moves the angle at once instead
                    // of first winding back the overshoot.
                    if (currentAngle > this.maxAngle || currentAngle < minAngle) {
                        this.startAngle = this.currentAngle;
                        startTouchAngle = touchAngle;
                    } else {
                        // Converted back to the listener's degrees; user = true marks a drag.
                        updateAngle(-currentAngle * 57.295776f, true);
                    }
            }
        }
        // Always true, even when disabled, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
