/*
 * Lets the user draw an unlock pattern across nine dots in a square view. Touch events append each
 * newly hit dot to the selected list in order. On lift, a pattern with fewer than four dots is
 * marked as an error and reported as too short; otherwise the dots are joined into a string of
 * indexes and passed to the LockView listener. onDraw joins the selected dots in order and draws a
 * line from the last one to the finger while it is down. It colours selected dots and lines with
 * the theme tint, or with ERROR_COLOR while in error.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;

/**
 * A 3 x 3 grid of dots to draw an unlock pattern through. On lift, a pattern of at least four
 * dots goes to the LockView as its dot indexes ("0125"); a shorter one is reported as too short
 * and shown in the error colour.
 */
public class PatternLockView extends View {
    private static final int ERROR_COLOR = 0xFFED3B3B;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot indexes 0 to 8 in the order they were hit, without repeats; an index is row * 3 +
     * column.
     */
    private final List<Integer> selected = new ArrayList<>();
    private LockView listener;
    private boolean inputEnabled = true;
    private boolean error;
    /**
     * Finger position for the trailing line; -1 means no finger is down, which hides that line.
     */
    private float touchX = -1, touchY = -1;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setListener(LockView listener) {
        this.listener = listener;
    }

    /**
     * Resets the selection, the error state and the trailing line; it also runs at the start of
     * each new touch.
     */
    public void clearPattern() {
        selected.clear();
        error = false;
        touchX = touchY = -1;
        invalidate();
    }

    /** Shows the drawn pattern in the error colour until it is cleared. */
    public void showError() {
        error = true;
        invalidate();
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified height the view takes its width, and the smaller of the two sides
        // makes it square.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // The grid uses the smaller side, divided into thirds; e.g. a 300-pixel view gives
        // 100-pixel cells.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // The column is index % 3 and the row is index / 3; with 100-pixel cells, index 5 is
        // column 2, row 1, centred at (250, 150).
        return cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return cellSize() * (index / 3 + 0.5f);
    }

    private int hit(float x, float y) {
        // A dot counts as hit within 30% of a cell from its centre, e.g. 30 px for 100-pixel
        // cells; dot centres are a whole cell apart, so these circles never overlap and at most
        // one dot matches.
        float radius = cellSize() * 0.3f;
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - centerX(i), y - centerY(i)) < radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With input off the view takes no events, so the drawn pattern stays as it is.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        int index = hit(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh pattern and lets the listener refresh its hint
                // before the first dot is added below.
                clearPattern();
                if (listener != null) {
                    listener.updateHint();
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // A dot is added only when a reported touch point lies inside it, so dots skipped
                // between two move events are not filled in; repeats are ignored.
                if (index >= 0 && !selected.contains(index)) {
                    selected.add(index);
                }
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = touchY = -1;
                // Fewer than four dots, including none after a tap between dots, shows the error
                // and reports the count; the error colour stays until the next touch clears it.
                if (selected.size() < 4) {
                    showError();
                    if (listener != null) {
                        listener.onPatternTooShort(selected.size());
                    }
                } else if (listener != null) {
                    // e.g. the top row followed by the centre gives "0124".
                    StringBuilder pattern = new StringBuilder();
                    for (int i : selected) {
                        pattern.append(i);
                    }
                    listener.onPasswordEntered(pattern.toString());
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines and selected dots share this accent.
        int accent = error ? ERROR_COLOR : ThemeManager.getInstance().getTheme().getTintColor();
        linePaint.setColor(accent);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
        }
        // The trailing line shows only while a finger is down and at least one dot is chosen.
        if (!selected.isEmpty() && touchX >= 0) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            dotPaint.setColor(selected.contains(i) ? accent : Color.GRAY);
            // Selected dots are drawn larger, with a radius of 12% of a cell against 8% for the
            // others.
            canvas.drawCircle(centerX(i), centerY(i), cellSize() * (selected.contains(i) ? 0.12f : 0.08f), dotPaint);
        }
    }
}
