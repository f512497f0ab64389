package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.editor.frame.FrameView;

/**
 * A collage canvas (grid or freestyle): it keeps the chosen width:height ratio inside the space it
 * is given and lays a frame over the whole collage, on screen and in createBitmap.
 */
public abstract class FramedCollageView extends View {
    private FrameBean.Frame frame;
    private Bitmap frameOverlay;
    /** While locked (a tool over the collage is open) touches leave the photos alone. */
    protected boolean locked;
    protected float ratioWidth = 1;
    protected float ratioHeight = 1;

    protected FramedCollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the collage, frame left out, on a canvas width x height. */
    protected abstract void drawCollage(Canvas canvas, int width, int height, boolean showSelection);

    /** Whether the screen outlines the selected photo. */
    protected boolean showsSelection() {
        return true;
    }

    public void setRatio(float width, float height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
        invalidate();
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    /** The frame around the whole collage (null: none); FrameView draws it, on screen and in createBitmap. */
    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        frameOverlay = null;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The frame alone, drawn over a clear picture of width x height. */
    private Bitmap frameOverlay(int width, int height) {
        if (frameOverlay == null || frameOverlay.getWidth() != width || frameOverlay.getHeight() != height) {
            frameOverlay = FrameView.drawFrame(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), frame);
        }
        return frameOverlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCollage(canvas, getWidth(), getHeight(), showsSelection());
        if (frame != null && getWidth() > 0 && getHeight() > 0) {
            canvas.drawBitmap(frameOverlay(getWidth(), getHeight()), 0, 0, null);
        }
    }

    /** The collage drawn width pixels wide, its height by the ratio. */
    public Bitmap createBitmap(int width) {
        int height = Math.max(1, Math.round(width * ratioHeight / ratioWidth));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawCollage(new Canvas(bitmap), width, height, false);
        return frame == null ? bitmap : FrameView.drawFrame(bitmap, frame);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width * ratioHeight > height * ratioWidth) {
            width = Math.round(height * ratioWidth / ratioHeight);
        } else {
            height = Math.round(width * ratioHeight / ratioWidth);
        }
        setMeasuredDimension(width, height);
    }
}
