package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import filter.Filter;

/**
 * An editor's photo with its own filter (and the filter set's position it came from) and glitch
 * look. bitmap caches the picture as drawn; each change of a look drops it.
 */
public abstract class LookPhoto {
    private static final int MAX_SIDE = 1080;
    private Filter filter;
    private int filterSetPosition = -1;
    private Filter glitchFilter;
    protected Bitmap bitmap;

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public void setFilter(Filter filter, int position) {
        this.filter = filter;
        this.filterSetPosition = position;
        bitmap = null;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public void setGlitchFilter(Filter glitchFilter) {
        this.glitchFilter = glitchFilter;
        bitmap = null;
    }

    /** The picture through look, or the picture itself when look is null or none. */
    protected static Bitmap applyLook(Filter look, Bitmap in) {
        return look != null && !look.isNone() ? look.apply(in) : in;
    }

    /** The file decoded at most MAX_SIDE px on its longer side, or null when it cannot be. */
    protected static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The picture turned by rotation degrees, then flipped as asked. */
    protected static Bitmap turn(Bitmap source, int rotation, boolean hFlipped, boolean vFlipped) {
        if (rotation == 0 && !hFlipped && !vFlipped) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(hFlipped ? -1 : 1, vFlipped ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
