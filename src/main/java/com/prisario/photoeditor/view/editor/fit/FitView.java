package com.prisario.photoeditor.view.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.List;

import color.ColorRepository;
import gradient.ColorInfo;

/**
 * The canvas tool's view: the photo fitted (whole, centred) into the view over a background, which
 * is a colour or a bitmap (the photo itself or a picked one) cropped to fill and blurred by its mode
 * (0 sharp, each step stronger). Blend type 1 tints the photo with a colour at the strength
 * (0..getMaxStrength()): a picked colour (strength enabled, value is the colour), a colour of the
 * photo's palette (texture mode) or of ColorRepository, those two by 1-based position (0 none);
 * type 2 means the photo bitmap was replaced by a blended copy. createBitmap draws it all at a scale.
 */
public class FitView extends View {
    private static final int MAX_STRENGTH = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private Bitmap backgroundBitmap;
    private Bitmap blurredBackground;
    private String backgroundPath;
    private int backgroundMode;
    private int backgroundColor = Color.WHITE;
    private boolean colorPicked;
    private boolean bitmapBackground;
    private int blendType;
    private int blendValue;
    private boolean strengthEnabled;
    private boolean textureMode;
    private int strength = MAX_STRENGTH / 2;
    private List<Integer> paletteColors;
    /** Photo inset from each side, a fraction of the shorter side; corner radius, of the photo's shorter side. */
    private float inset;
    private float corner;
    private String text;
    private Typeface typeface;

    public FitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The photo; fit re-lays it out at once. */
    public void setBitmap(Bitmap bitmap, boolean fit) {
        this.bitmap = bitmap;
        paletteColors = null;
        if (fit) {
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
        blurredBackground = null;
        colorPicked = false;
        bitmapBackground = backgroundBitmap != null;
        invalidate();
    }

    /** The bitmap background's blur (0 sharp). */
    public void setBackgroundMode(int mode) {
        backgroundMode = mode;
        blurredBackground = null;
        invalidate();
    }

    public int getBackgroundMode() {
        return backgroundMode;
    }

    public void setBackgroundPath(String path) {
        backgroundPath = path;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    /** A plain colour background (drops the bitmap one); picked marks a colour from the picker. */
    public void setBackgroundColor(int color, boolean picked) {
        backgroundColor = color;
        colorPicked = picked;
        bitmapBackground = false;
        invalidate();
    }

    public boolean isBitmapBackground() {
        return bitmapBackground;
    }

    /** Whether the background is a colour from the picker (getDownloadIndex is that colour). */
    public boolean hasDownloadIndex() {
        return colorPicked;
    }

    public Integer getDownloadIndex() {
        return backgroundColor;
    }

    public int getMaxStrength() {
        return MAX_STRENGTH;
    }

    public void setStrength(int strength) {
        this.strength = strength;
        invalidate();
    }

    public int getBlendType() {
        return blendType;
    }

    public void setBlendType(int blendType) {
        this.blendType = blendType;
        invalidate();
    }

    public int getBlendValue() {
        return blendValue;
    }

    public void setSelectedPosition(int value) {
        blendValue = value;
        invalidate();
    }

    public boolean isStrengthEnabled() {
        return strengthEnabled;
    }

    public void setStrengthEnabled(boolean strengthEnabled) {
        this.strengthEnabled = strengthEnabled;
        invalidate();
    }

    public boolean isTextureMode() {
        return textureMode;
    }

    public void setTextureMode(boolean textureMode) {
        this.textureMode = textureMode;
        invalidate();
    }

    public void setInset(float inset) {
        this.inset = inset;
        invalidate();
    }

    public float getInset() {
        return inset;
    }

    public void setCorner(float corner) {
        this.corner = corner;
        invalidate();
    }

    public float getCorner() {
        return corner;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /** The text's font (null: the default one). */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        invalidate();
    }

    /** The blend colour (0: none) of the current blend settings. */
    private int blendColor() {
        if (blendType != 1 || blendValue == 0) {
            return 0;
        }
        if (strengthEnabled) {
            return blendValue;
        }
        List<Integer> colors = new ArrayList<>();
        if (textureMode) {
            if (paletteColors == null && bitmap != null) {
                paletteColors = paletteOf(bitmap);
            }
            if (paletteColors != null) {
                colors = paletteColors;
            }
        } else {
            for (Object info : ColorRepository.getInstance(getContext()).getColors()) {
                colors.add(((ColorInfo) info).getColor());
            }
        }
        return blendValue <= colors.size() ? colors.get(blendValue - 1) : 0;
    }

    /** The photo's vibrant, dark vibrant, light vibrant, muted, dark muted and light muted colours found. */
    public static List<Integer> paletteOf(Bitmap bitmap) {
        Palette palette = Palette.from(bitmap).generate();
        List<Integer> colors = new ArrayList<>();
        for (int color : new int[]{palette.getVibrantColor(-1), palette.getDarkVibrantColor(-1), palette.getLightVibrantColor(-1),
                palette.getMutedColor(-1), palette.getDarkMutedColor(-1), palette.getLightMutedColor(-1)}) {
            if (color != -1) {
                colors.add(color);
            }
        }
        return colors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        draw(canvas, getWidth(), getHeight(), 1f);
    }

    /** The canvas as width x height pixels, drawn at scale (view pixels to bitmap pixels). */
    public Bitmap createBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(result), width, height, scale);
        return result;
    }

    private void draw(Canvas canvas, int width, int height, float scale) {
        if (width <= 0 || height <= 0) {
            return;
        }
        paint.setXfermode(null);
        paint.setShader(null);
        paint.setAlpha(255);
        if (bitmapBackground) {
            Bitmap background = blurred();
            float s = Math.max(width / (float) background.getWidth(), height / (float) background.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(s, s);
            matrix.postTranslate((width - background.getWidth() * s) / 2f, (height - background.getHeight() * s) / 2f);
            canvas.drawBitmap(background, matrix, paint);
        } else {
            canvas.drawColor(backgroundColor);
        }
        if (bitmap == null) {
            return;
        }
        float margin = inset * Math.min(width, height);
        float s = Math.min((width - 2 * margin) / bitmap.getWidth(), (height - 2 * margin) / bitmap.getHeight());
        float w = bitmap.getWidth() * s, h = bitmap.getHeight() * s;
        RectF rect = new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f);
        Matrix matrix = new Matrix();
        matrix.postScale(s, s);
        matrix.postTranslate(rect.left, rect.top);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float radius = corner * Math.min(w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setShader(null);
        int color = blendColor();
        if (color != 0) {
            int layer = canvas.saveLayer(rect, null);
            paint.setShader(shader);
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setShader(null);
            paint.setColor(color);
            paint.setAlpha(strength * 255 / MAX_STRENGTH);
            paint.setXfermode(new PorterDuffXfermode(textureMode ? PorterDuff.Mode.OVERLAY : PorterDuff.Mode.SRC_OVER));
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restoreToCount(layer);
            paint.setXfermode(null);
        }
        if (text != null && !text.isEmpty()) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(typeface);
            paint.setTextSize(24 * getResources().getDisplayMetrics().density * scale);
            paint.setShadowLayer(2 * scale, 0, 0, Color.BLACK);
            canvas.drawText(text, width / 2f, height - paint.getTextSize(), paint);
            paint.clearShadowLayer();
        }
    }

    /** The background bitmap blurred by its mode: shrunk by (mode + 1) squared and drawn back smoothed. */
    private Bitmap blurred() {
        if (backgroundMode <= 0) {
            return backgroundBitmap;
        }
        if (blurredBackground == null) {
            int factor = (backgroundMode + 1) * (backgroundMode + 1);
            Bitmap small = Bitmap.createScaledBitmap(backgroundBitmap, Math.max(1, backgroundBitmap.getWidth() / factor),
                    Math.max(1, backgroundBitmap.getHeight() / factor), true);
            blurredBackground = Bitmap.createScaledBitmap(small, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), true);
        }
        return blurredBackground;
    }
}
