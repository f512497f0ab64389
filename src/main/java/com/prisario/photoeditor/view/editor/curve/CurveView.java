/*
 * Keeps four tone curves of POINTS values each, draws the selected one as a smooth spline over a
 * square grid and edits it by touch. A touch-down picks the nearest column and snapshots all
 * curves onto the undo stack, moves then set that point's value in place, and each change, undo or
 * redo passes every curve to the listener. The ordinal from setChannel indexes both curves and
 * COLORS.
 */
package com.prisario.photoeditor.view.editor.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

import curve.CurveChannel;

/**
 * Tone-curve editor: POINTS control points per channel at evenly spaced inputs, dragged up and
 * down. Each change reports the four curves as (value, input) pairs, so entry 2i is point i's
 * value (0..1). Each drag is one undo step.
 */
public class CurveView extends View {
    public static final int POINTS = 5;
    /**
     * Drawing colour per channel, in the order of the curves array.
     */
    private static final int[] COLORS = {Color.WHITE, 0xFFFF5252, 0xFF69F0AE, 0xFF448AFF};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * curves[channel][i] is the output value (0..1) of point i, whose input is i / (POINTS - 1).
     */
    private float[][] curves = identity();
    private final ArrayDeque<float[][]> undoStack = new ArrayDeque<>();
    private final ArrayDeque<float[][]> redoStack = new ArrayDeque<>();
    private int channel;
    private int dragged = -1;
    private OnCurveChangeListener listener;

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static float[][] identity() {
        float[][] result = new float[4][POINTS];
        for (float[] curve : result) {
            for (int i = 0; i < POINTS; i++) {
                // A straight line: 0, 0.25, 0.5, 0.75 and 1 for five points.
                curve[i] = i / (float) (POINTS - 1);
            }
        }
        return result;
    }

    private static float[][] copy(float[][] source) {
        // Deep copy, because drags change the current arrays in place.
        float[][] result = new float[4][];
        for (int c = 0; c < 4; c++) {
            result[c] = source[c].clone();
        }
        return result;
    }

    public void setOnCurveChangeListener(OnCurveChangeListener listener) {
        this.listener = listener;
    }

    public void setChannel(CurveChannel channel) {
        this.channel = channel.ordinal();
        invalidate();
    }

    /** Back to straight curves, without history. */
    public void reset() {
        // The listener is not called here.
        curves = identity();
        undoStack.clear();
        redoStack.clear();
        invalidate();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean isRedoEmpty() {
        return redoStack.isEmpty();
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            // Whole curve sets move between stacks without copying; the next drag snapshots before
            // it edits.
            redoStack.push(curves);
            curves = undoStack.pop();
            changed();
        }
    }

    public void redo() {
        if (!redoStack.isEmpty()) {
            undoStack.push(curves);
            curves = redoStack.pop();
            changed();
        }
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            float[][] pairs = new float[4][POINTS * 2];
            for (int c = 0; c < 4; c++) {
                for (int i = 0; i < POINTS; i++) {
                    pairs[c][i * 2] = curves[c][i];
                    // Odd entries carry the input, i / 4 with five points.
                    pairs[c][i * 2 + 1] = i / (float) (POINTS - 1);
                }
            }
            listener.onCurveChanged(pairs[0], pairs[1], pairs[2], pairs[3]);
        }
    }

    private float pad() {
        // Margin of 24 dp around the square graph.
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The same geometry as onDraw, so touches match what is drawn.
        float size = Math.min(getWidth(), getHeight()) - 2 * pad();
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nearest point by x: with size 400 and left 40, x 150 gives 110 / 400 * 4 = 1.1,
                // rounded to point 1.
                dragged = Math.round((event.getX() - left) / size * (POINTS - 1));
                if (dragged < 0 || dragged >= POINTS) {
                    dragged = -1;
                    // Returning false for a touch outside the columns means the view gets no
                    // further events of that gesture.
                    return false;
                }
                // The snapshot comes before any move, so a touch that never moves still makes an
                // undo step.
                undoStack.push(copy(curves));
                redoStack.clear();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    // Higher on screen is a higher value: y at the top edge gives 1, at the bottom
                    // 0.
                    curves[channel][dragged] = Math.max(0f, Math.min(1f, 1f - (event.getY() - top) / size));
                    changed();
                }
                return true;
            default:
                // Up, cancel and pointer events end the drag.
                dragged = -1;
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) - 2 * pad();
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0x66FFFFFF);
        // Five lines each way make a four by four grid.
        for (int i = 0; i <= 4; i++) {
            canvas.drawLine(left + size * i / 4, top, left + size * i / 4, top + size, paint);
            canvas.drawLine(left, top + size * i / 4, left + size, top + size * i / 4, paint);
        }
        paint.setStrokeWidth(3);
        paint.setColor(COLORS[channel]);
        float[] p = curves[channel];
        Path path = new Path();
        // 65 samples of a Catmull-Rom spline through the points; end points are repeated where a
        // neighbour is missing, and i is capped at POINTS - 2 so x = 1 gives i 3, t 1 and the last
        // point's value.
        for (int step = 0; step <= 64; step++) {
            float x = step / 64f;
            float position = x * (POINTS - 1);
            int i = Math.min(POINTS - 2, (int) position);
            float t = position - i;
            float p0 = p[Math.max(0, i - 1)], p1 = p[i], p2 = p[i + 1], p3 = p[Math.min(POINTS - 1, i + 2)];
            float y = 0.5f * ((2 * p1) + (-p0 + p2) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t
                    + (-p0 + 3 * p1 - 3 * p2 + p3) * t * t * t);
            // The spline can overshoot between points, so y is clamped to the graph.
            y = Math.max(0f, Math.min(1f, y));
            if (step == 0) {
                path.moveTo(left + x * size, top + (1 - y) * size);
            } else {
                path.lineTo(left + x * size, top + (1 - y) * size);
            }
        }
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < POINTS; i++) {
            // Handles in the channel colour, radius 8 pixels.
            canvas.drawCircle(left + size * i / (POINTS - 1), top + (1 - p[i]) * size, 8, paint);
        }
    }

    public interface OnCurveChangeListener {
        void onCurveChanged(float[] rgb, float[] red, float[] green, float[] blue);
    }
}
