/*
 * Draws a trim bar over a thumbnail background. It shows a bordered selection between
 * startFraction and endFraction, shades the area outside it, places a handle just beyond each edge
 * and can draw a progress line. Touches drag either handle or the progress point, and every change
 * reaches the RangeListener with a fromUser flag. Until setBackgroundBitmap is called, the view
 * ignores touches and animates three blinking dots instead.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.StateSets;
import com.lb.library.ViewUtil;

public class VideoCutRangeView extends View {
    private final Rect selectionRect;
    private final Rect startHandleRect, endHandleRect;
    /**
     * Fractions in 0..1 of selectionRect's width; drags keep them at least minGap apart.
     */
    private float startFraction = 0;
    private float endFraction = 1;
    private float progress;
    // 0: idle, 1: progress line, 2: start handle dragged, 3: end handle dragged
    private int dragMode;
    private int shadeColor = 0x4D000000;
    private int borderColor = 0xFFFFFFFF;
    private float borderWidth = 2;
    private int progressColor = 0xFF00FF00;
    private float progressWidth = 2;
    private int dotSize, dotSpacing;
    private Drawable startHandle, endHandle;
    private Drawable dotDrawable;
    private RangeListener listener;
    private final Paint paint;
    /**
     * True until a background bitmap arrives; while true, dots are drawn and touches are ignored.
     */
    private boolean blinking = true;
    private int blinkFrame;
    private float minGap;
    /**
     * Steps blinkFrame through 1, -1, 0 every 200 ms. These values match the dot indices in
     * drawDots, so the bright dot moves left to right and wraps. The runnable reposts itself until
     * it is removed.
     */
    private final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            blinkFrame++;
            if (blinkFrame == 2) blinkFrame = -1;
            postInvalidate();
            postDelayed(this, 200);
        }
    };

    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Styleable entries are read by index; absent ones keep the field defaults, with dot
            // size 24 px and spacing 12 px. With no attrs at all, the dot size and spacing stay 0
            // and no drawables exist.
            TypedArray a = context.obtainStyledAttributes(attrs, media.album.photo.gallery.R.styleable.VideoCutRangeView);
            int startHandleResId = a.getResourceId(0, 0);
            if (startHandleResId != 0) startHandle = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, startHandleResId);
            int endHandleResId = a.getResourceId(9, 0);
            if (endHandleResId != 0) endHandle = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, endHandleResId);
            int dotResId = a.getResourceId(1, 0);
            if (dotResId != 0) dotDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, dotResId);
            shadeColor = a.getColor(4, shadeColor);
            borderColor = a.getColor(7, borderColor);
            progressColor = a.getColor(5, progressColor);
            borderWidth = a.getDimension(8, borderWidth);
            progressWidth = a.getDimension(6, progressWidth);
            dotSize = a.getDimensionPixelOffset(2, 24);
            dotSpacing = a.getDimensionPixelOffset(3, 12);
            a.recycle();
        }
        startHandleRect = new Rect();
        endHandleRect = new Rect();
        selectionRect = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void drawDots(Canvas canvas) {
        if (!blinking || dotDrawable == null) return;
        // Dots are centred vertically, dotSize + dotSpacing apart; size 24 and spacing 12 put the
        // outer centres 36 px from the middle.
        int top = selectionRect.top + (selectionRect.height() - dotSize) / 2;
        int bottom = top + dotSize;
        int inset = (int) (dotSize * 0.1f);
        for (int i = -1; i < 2; i++) {
            int centerX = selectionRect.centerX() + i * (dotSpacing + dotSize);
            dotDrawable.setBounds(centerX - dotSize / 2, top, centerX + dotSize / 2, bottom);
            if (i == blinkFrame) {
                dotDrawable.setAlpha(255);
            } else {
                // getBounds returns the drawable's own rect, so this shrinks the bounds just set.
                // Dimmed dots lose 10% per side (2 px at size 24) and draw at alpha 102 of 255.
                dotDrawable.getBounds().inset(inset, inset);
                dotDrawable.setAlpha(102);
            }
            dotDrawable.draw(canvas);
        }
    }

    private void drawProgressLine(Canvas canvas) {
        if (1 != dragMode) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressWidth);
        paint.setColor(progressColor);
        // Example: left 30, width 600, progress 0.5 and stroke 2 give x = 331.
        float x = selectionRect.left + selectionRect.width() * progress + progressWidth / 2;
        canvas.drawLine(x, selectionRect.top, x, selectionRect.bottom, paint);
    }

    private void drawSelection(Canvas canvas) {
        float startX = selectionRect.left + selectionRect.width() * startFraction;
        float endX = selectionRect.left + selectionRect.width() * endFraction;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shadeColor);
        // The shading runs to the view's own edges, so it also covers the handle areas.
        canvas.drawRect(0, selectionRect.top, startX, selectionRect.bottom, paint);
        canvas.drawRect(endX, selectionRect.top, getWidth(), selectionRect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        float halfBorderWidth = borderWidth / 2;
        // The border is inset by half its stroke top and bottom so the stroke stays within the
        // bar's height.
        canvas.drawRect(startX - halfBorderWidth, selectionRect.top + halfBorderWidth, endX + halfBorderWidth, selectionRect.bottom - halfBorderWidth, paint);
    }

    private void drawHandles(Canvas canvas) {
        // The start handle's right edge meets the selection start, and the end handle's left edge
        // meets the selection end. onTouchEvent hit-tests these rects as last drawn.
        int startX = (int) (selectionRect.left + selectionRect.width() * startFraction - startHandleRect.width());
        int endX = (int) (selectionRect.left + selectionRect.width() * endFraction);
        startHandleRect.offsetTo(startX, selectionRect.top);
        endHandleRect.offsetTo(endX, selectionRect.top);

        if (startHandle != null) {
            startHandle.setBounds(startHandleRect);
            startHandle.setState(dragMode == 2 ? StateSets.ACTIVE : StateSets.NORMAL);
            startHandle.draw(canvas);
        }
        if (endHandle != null) {
            endHandle.setBounds(endHandleRect);
            endHandle.setState(dragMode == 3 ? StateSets.ACTIVE : StateSets.NORMAL);
            endHandle.draw(canvas);
        }
    }

    private void dragTo(float x) {
        // Points outside selectionRect are dropped, which keeps these fractions in 0..1. Example:
        // with minGap 0.05 and end 0.6, a start drag to 0.7 is held at 0.55.
        if (x < selectionRect.left || x > selectionRect.right) return;
        if (dragMode == 2) {
            float fraction = (x - selectionRect.left) / selectionRect.width();
            fraction = Math.min(fraction, endFraction - minGap);
            setStartFraction(fraction, true);
        } else {
            float fraction = (x - selectionRect.left) / selectionRect.width();
            if (dragMode == 3) {
                fraction = Math.max(fraction, startFraction + minGap);
                setEndFraction(fraction, true);
            } else {
                setProgress(fraction, true);
            }
        }
    }

    public float getStartFraction() {
        return startFraction;
    }

    public float getEndFraction() {
        return endFraction;
    }

    public void setStartFraction(float startFraction, boolean fromUser) {
        this.startFraction = startFraction;
        postInvalidate();
        if (listener != null)
            listener.onRangeChanged(this, fromUser, startFraction, this.endFraction);
    }

    public void setMinGap(float minGap) {
        this.minGap = minGap;
    }

    public void setListener(RangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress, boolean fromUser) {
        this.progress = progress;
        // Any update, including one from the player, turns idle mode into 1, so the progress line
        // becomes visible.
        if (dragMode == 0) dragMode = 1;
        postInvalidate();
        if (listener != null) listener.onProgressChanged(this, fromUser, progress);
    }

    public void setEndFraction(float endFraction, boolean fromUser) {
        this.endFraction = endFraction;
        postInvalidate();
        if (listener != null)
            listener.onRangeChanged(this, fromUser, startFraction, this.endFraction);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The blink loop runs only while attached; onDetachedFromWindow removes it.
        if (blinking) post(blinkRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(blinkRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order sets the layering, with handles and dots drawn over the shading and the line.
        drawSelection(canvas);
        drawProgressLine(canvas);
        drawHandles(canvas);
        drawDots(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Handles are scaled to the view's height at their aspect ratio, e.g. 20x40 intrinsic at h
        // 80 gives 40 px. Without a start drawable the width is 2. The selection is inset by that
        // width on each side.
        int handleWidth = 2;
        if (startHandle != null)
            handleWidth = startHandle.getIntrinsicWidth() * h / startHandle.getIntrinsicHeight();
        startHandleRect.set(0, 0, handleWidth, h);
        endHandleRect.set(0, 0, handleWidth, h);
        selectionRect.set(handleWidth, 0, w - handleWidth, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when ignored, since true is returned in every case.
        if (!blinking && isEnabled()) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (startHandleRect.contains(x, y)) {
                        dragMode = 2;
                    } else if (endHandleRect.contains(x, y)) {
                        dragMode = 3;
                    } else {
                        // A touch away from both handles enters progress mode, where dragging
                        // seeks.
                        dragMode = 1;
                    }
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragTo(event.getX());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (dragMode == 2 || dragMode == 3) dragMode = 0;
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    dragTo(event.getX());
                    // A handle drag ends on up or cancel, but mode 1 stays, so the progress line
                    // remains drawn.
                    if (dragMode == 2 || dragMode == 3) dragMode = 0;
                    break;
            }
        }
        return true;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // drawDots now returns early, although the blink runnable keeps posting.
        blinking = false;
        ViewUtil.setBackground(this, new BitmapDrawable(getResources(), bitmap));
    }

    public interface RangeListener {
        void onProgressChanged(VideoCutRangeView view, boolean fromUser, float progress);

        void onRangeChanged(VideoCutRangeView view, boolean fromUser, float startFraction, float endFraction);
    }
}
