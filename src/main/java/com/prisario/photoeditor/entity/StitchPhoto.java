package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.lfj.crop.CropConfig;
import com.prisario.gallery.entity.ImageEntity;

import filter.Filter;

/**
 * One photo of the stitch strip: the chosen image, the file it is drawn from now (the original,
 * or a crop/edit result), its turns and flips, and its filter and glitch effect. getBitmap gives
 * the picture with all of them applied, decoded at most MAX_SIDE px on its longer side.
 */
public class StitchPhoto {
    private static final int MAX_SIDE = 1080;
    private final ImageEntity photo;
    private String realPath;
    private CropConfig cropConfig;
    private Filter filter;
    private int filterSetPosition = -1;
    private Filter glitchFilter;
    private int rotation;
    private boolean hFlipped;
    private boolean vFlipped;
    private Bitmap source;
    private Bitmap bitmap;

    public StitchPhoto(Context context, ImageEntity photo) {
        this.photo = photo;
        this.realPath = photo.getPath();
    }

    public ImageEntity getPhoto() {
        return photo;
    }

    public String getRealPath() {
        return realPath;
    }

    /** A new file to draw from (an edit's result); it is decoded again. */
    public void setRealPath(String realPath) {
        this.realPath = realPath;
        source = null;
        bitmap = null;
    }

    public CropConfig getCropConfig() {
        return cropConfig;
    }

    public void setCropConfig(CropConfig cropConfig) {
        this.cropConfig = cropConfig;
    }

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

    /** Turns the photo a quarter clockwise. */
    public void rotate(Context context) {
        rotation = (rotation + 90) % 360;
        bitmap = null;
    }

    /** Flips the photo top to bottom. */
    public void vFlip(Context context) {
        vFlipped = !vFlipped;
        bitmap = null;
    }

    /** Flips the photo left to right. */
    public void hFlip(Context context) {
        hFlipped = !hFlipped;
        bitmap = null;
    }

    /** Drops the decoded pictures; the next getBitmap reads the file again. */
    public void reload() {
        source = null;
        bitmap = null;
    }

    /** The picture as shown, or null when the file cannot be decoded. */
    public Bitmap getBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        if (source == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(realPath, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            source = BitmapFactory.decodeFile(realPath, options);
            if (source == null) {
                return null;
            }
        }
        Bitmap result = source;
        if (rotation != 0 || hFlipped || vFlipped) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            matrix.postScale(hFlipped ? -1 : 1, vFlipped ? -1 : 1);
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        if (filter != null && !filter.isNone()) {
            result = filter.apply(result);
        }
        if (glitchFilter != null && !glitchFilter.isNone()) {
            result = glitchFilter.apply(result);
        }
        bitmap = result;
        return bitmap;
    }
}
