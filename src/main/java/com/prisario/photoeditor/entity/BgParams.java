package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;

/**
 * What a multi-fit background is: a colour, a gradient, a tiled pattern (a drawable id), or the
 * photo itself (or one picked image) blurred. A copy can be kept and put back to undo a change.
 */
public class BgParams {
    public static final int TYPE_COLOR = 0, TYPE_GRADIENT = 1, TYPE_SHADER = 2, TYPE_BLUR = 3;
    public int type = TYPE_COLOR;
    public int color = 0xFFFFFFFF;
    /** From the colour list (true) rather than the fixed white/black entries. */
    public boolean colorPicked;
    public int[] gradientColors;
    public int gradientOrientation;
    public int shaderDrawableId;
    /** One picked image blurred behind every photo; null: each photo blurred behind itself. */
    public Bitmap blurBitmap;
    public String blurImagePath;
    public int blurProgress;

    public BgParams copy() {
        BgParams copy = new BgParams();
        copy.type = type;
        copy.color = color;
        copy.colorPicked = colorPicked;
        copy.gradientColors = gradientColors;
        copy.gradientOrientation = gradientOrientation;
        copy.shaderDrawableId = shaderDrawableId;
        copy.blurBitmap = blurBitmap;
        copy.blurImagePath = blurImagePath;
        copy.blurProgress = blurProgress;
        return copy;
    }
}
