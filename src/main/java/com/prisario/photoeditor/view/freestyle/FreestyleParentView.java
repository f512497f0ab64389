package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.prisario.photoeditor.view.collage.FramedCollageView;

/**
 * The background half of the freestyle canvas (FreeStyleView draws the photos over it): a colour,
 * or a bitmap that covers the canvas (blurred by its level, 0 sharp) or is repeated as a texture.
 */
public abstract class FreestyleParentView extends FramedCollageView {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int backgroundColor = Color.WHITE;
    private boolean colorPicked;
    private Bitmap backgroundBitmap;
    private Bitmap blurred;
    private int backgroundLevel;
    private String backgroundPath;
    private boolean tiled;

    public FreestyleParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A plain colour background (drops the bitmap one); picked marks a colour from the picker. */
    public void applyBackgroundColor(int color, boolean picked) {
        backgroundColor = color;
        colorPicked = picked;
        backgroundBitmap = null;
        backgroundPath = null;
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Whether the background is a colour from the picker (getBackgroundIndex is that colour). */
    public boolean hasBackgroundIndex() {
        return colorPicked && backgroundBitmap == null;
    }

    public Object getBackgroundIndex() {
        return backgroundColor;
    }

    /** A bitmap covering the canvas. */
    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        blurred = null;
        tiled = false;
        invalidate();
    }

    /** A bitmap repeated at its own size from the top left corner. */
    public void setBackgroundTexture(Bitmap bitmap, String path) {
        setBackgroundBitmap(bitmap);
        tiled = true;
        backgroundPath = path;
    }

    public boolean isBitmapBackground() {
        return backgroundBitmap != null;
    }

    public boolean isTextureBackground() {
        return backgroundBitmap != null && tiled;
    }

    /** The blur of the bitmap background (0 sharp). */
    public void setBackgroundLevel(int level) {
        backgroundLevel = level;
        blurred = null;
        invalidate();
    }

    public int getBackgroundLevel() {
        return backgroundLevel;
    }

    public void setBackgroundPath(String path) {
        backgroundPath = path;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    /** Fills a canvas of width x height with the background. */
    protected void drawBackground(Canvas canvas, int width, int height) {
        if (backgroundBitmap == null) {
            canvas.drawColor(backgroundColor);
        } else if (tiled) {
            backgroundPaint.setShader(new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(0, 0, width, height, backgroundPaint);
            backgroundPaint.setShader(null);
        } else {
            Bitmap bitmap = blurred();
            float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
            canvas.drawBitmap(bitmap, matrix, backgroundPaint);
        }
    }

    /** The bitmap shrunk by (level + 1) squared and drawn back smoothed. */
    private Bitmap blurred() {
        if (backgroundLevel <= 0) {
            return backgroundBitmap;
        }
        if (blurred == null) {
            int factor = (backgroundLevel + 1) * (backgroundLevel + 1);
            Bitmap small = Bitmap.createScaledBitmap(backgroundBitmap, Math.max(1, backgroundBitmap.getWidth() / factor),
                    Math.max(1, backgroundBitmap.getHeight() / factor), true);
            blurred = Bitmap.createScaledBitmap(small, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), true);
        }
        return blurred;
    }
}
