package com.prisario.photoeditor.view.multifit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

import com.prisario.photoeditor.entity.BgParams;

import java.util.ArrayList;
import java.util.List;

import adjust.AdjustFilter;
import filter.Filter;
import values.FilterValues;
import app.toolkit.GradientUtil;

/**
 * The look every photo of the multi-fit editor shares: the canvas ratio, the background (see
 * BgParams), the border around the photo, its shadow, its scale inside the canvas, a filter and a
 * glitch effect. draw renders one photo with this look; the panels change it and ask the editor
 * to redraw.
 */
public class MultiFitConfigure {
    private final Context context;
    private BgParams bg = new BgParams();
    private Shader shader;
    private final float ratio = 1f;
    private int borderColor = Color.WHITE;
    private int borderWidthRatio;
    private int shadowSize;
    private int shadowOpacity = 50;
    private int shadowColor = Color.BLACK;
    private float scale = 1f;
    private Filter filter;
    private int filterSetPosition = -1;
    private Filter glitchFilter;
    /** The adjustments (brightness, contrast, saturation, warmth, tint, sharpen, vignette), by kind. */
    private final List<Filter> effects = new ArrayList<>();

    public MultiFitConfigure(Context context) {
        this.context = context.getApplicationContext();
        for (int kind = AdjustFilter.BRIGHTNESS; kind <= AdjustFilter.VIGNETTE; kind++) {
            effects.add(new AdjustFilter(kind));
        }
    }

    /** Canvas width divided by its height. */
    public float getRatio() {
        return ratio;
    }

    /** A copy of the background, to put back with setBgParams. */
    public BgParams getBgParams() {
        return bg.copy();
    }

    public void setBgParams(BgParams params) {
        bg = params.copy();
        shader = bg.type == BgParams.TYPE_SHADER ? createShader(bg.shaderDrawableId) : null;
    }

    /** The background as drawn: a colour (Integer), an int[] gradient, a Shader or a blur Bitmap. */
    public Object getBgObject() {
        switch (bg.type) {
            case BgParams.TYPE_GRADIENT:
                return bg.gradientColors;
            case BgParams.TYPE_SHADER:
                return shader;
            case BgParams.TYPE_BLUR:
                return bg.blurBitmap;
            default:
                return bg.color;
        }
    }

    /** A plain colour; picked marks a colour of the colour list (not the white/black entries). */
    public void setColorBg(int color, boolean picked) {
        bg.type = BgParams.TYPE_COLOR;
        bg.color = color;
        bg.colorPicked = picked;
        shader = null;
    }

    public int getBgColor() {
        return bg.type == BgParams.TYPE_COLOR ? bg.color : 0;
    }

    public boolean isColorPicked() {
        return bg.type == BgParams.TYPE_COLOR && bg.colorPicked;
    }

    public void setGradientBg(int[] colors, int orientation) {
        bg.type = BgParams.TYPE_GRADIENT;
        bg.gradientColors = colors;
        bg.gradientOrientation = orientation;
        shader = null;
    }

    public int[] getGradientColors() {
        return bg.type == BgParams.TYPE_GRADIENT ? bg.gradientColors : null;
    }

    /** A pattern: the drawable is tiled over the canvas. */
    public void setShaderBg(int drawableId) {
        bg.type = BgParams.TYPE_SHADER;
        bg.shaderDrawableId = drawableId;
        shader = createShader(drawableId);
    }

    public int getShaderDrawableId() {
        return bg.shaderDrawableId;
    }

    private Shader createShader(int drawableId) {
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), drawableId);
        return tile == null ? null : new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /** Each photo blurred behind itself (no common picked image). */
    public void setNotSameBg() {
        bg.type = BgParams.TYPE_BLUR;
        bg.blurBitmap = null;
        bg.blurImagePath = null;
        shader = null;
    }

    /** One picked image behind every photo (blurred by the blur progress). */
    public void setBlurBg(Bitmap bitmap) {
        bg.type = BgParams.TYPE_BLUR;
        bg.blurBitmap = bitmap;
        shader = null;
    }

    public void setBlurImagePath(String path) {
        bg.blurImagePath = path;
    }

    public String getBlurImagePath() {
        return bg.blurImagePath;
    }

    /** 0 (sharp) to 100 (strongest blur). */
    public void setBlurProgress(int progress) {
        bg.blurProgress = progress;
    }

    public int getBlurProgress() {
        return bg.blurProgress;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /** 0 to 100: 100 is a border a tenth of the canvas's shorter side. */
    public void setBorderWidthRatio(int borderWidthRatio) {
        this.borderWidthRatio = borderWidthRatio;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public void setShadowOpacity(int shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /** The part of the canvas the photo (with its border) may fill, 0.2 to 1. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public Filter getFilter() {
        return filter;
    }

    /** The filter and its position in the filter list (-1: none chosen). */
    public void setFilter(Filter filter, int position) {
        this.filter = filter;
        this.filterSetPosition = position;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public void setGlitchFilter(Filter glitchFilter) {
        this.glitchFilter = glitchFilter;
    }

    public List<Filter> getEffects() {
        return effects;
    }

    /** The photo through the filter, the adjustments moved from their default, then the glitch effect. */
    public Bitmap applyFilters(Bitmap photo) {
        Bitmap result = photo;
        if (filter != null && !filter.isNone()) {
            result = filter.apply(result);
        }
        for (Filter effect : effects) {
            if (!FilterValues.isDefault(effect)) {
                result = effect.apply(result);
            }
        }
        if (glitchFilter != null && !glitchFilter.isNone()) {
            result = glitchFilter.apply(result);
        }
        return result;
    }

    /** A new width x height image: the background, then the (filtered) photo fitted with its border and shadow. */
    public Bitmap render(Bitmap photo, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawBackground(canvas, photo, width, height);
        Bitmap filtered = applyFilters(photo);
        float border = borderWidthRatio / 100f * 0.1f * Math.min(width, height);
        float boxWidth = width * scale - 2 * border, boxHeight = height * scale - 2 * border;
        float fit = Math.min(boxWidth / filtered.getWidth(), boxHeight / filtered.getHeight());
        float w = filtered.getWidth() * fit, h = filtered.getHeight() * fit;
        RectF photoRect = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        RectF outer = new RectF(photoRect.left - border, photoRect.top - border, photoRect.right + border, photoRect.bottom + border);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (shadowSize > 0) {
            Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            float radius = shadowSize / 100f * 0.05f * Math.min(width, height);
            int alpha = Math.round(shadowOpacity * 2.55f);
            shadowPaint.setColor(Color.argb(alpha, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)));
            shadowPaint.setShadowLayer(radius, radius / 2, radius / 2, shadowPaint.getColor());
            canvas.drawRect(outer, shadowPaint);
        }
        if (border > 0) {
            paint.setColor(borderColor);
            canvas.drawRect(outer, paint);
        }
        canvas.drawBitmap(filtered, null, photoRect, paint);
        return result;
    }

    private void drawBackground(Canvas canvas, Bitmap photo, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (bg.type == BgParams.TYPE_GRADIENT && bg.gradientColors != null) {
            GradientDrawable drawable = new GradientDrawable(GradientUtil.toOrientation(bg.gradientOrientation), bg.gradientColors);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } else if (bg.type == BgParams.TYPE_SHADER && shader != null) {
            paint.setShader(shader);
            canvas.drawRect(0, 0, width, height, paint);
        } else if (bg.type == BgParams.TYPE_BLUR) {
            Bitmap source = bg.blurBitmap != null ? bg.blurBitmap : photo;
            // centre-crop the source over the canvas, drawn through a smaller copy to blur it
            float cover = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
            int step = 1 + bg.blurProgress / 4;
            int smallWidth = Math.max(1, Math.round(width / (float) step)), smallHeight = Math.max(1, Math.round(height / (float) step));
            Bitmap small = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            matrix.postTranslate(-source.getWidth() / 2f, -source.getHeight() / 2f);
            matrix.postScale(cover / step, cover / step);
            matrix.postTranslate(smallWidth / 2f, smallHeight / 2f);
            new Canvas(small).drawBitmap(source, matrix, paint);
            canvas.drawBitmap(small, null, new Rect(0, 0, width, height), paint);
        } else {
            canvas.drawColor(bg.color);
        }
    }
}
