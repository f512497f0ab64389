package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;

import com.lfj.crop.CropConfig;
import com.prisario.gallery.entity.ImageEntity;

/**
 * One photo of the stitch strip: the chosen image, the file it is drawn from now (the original,
 * or a crop/edit result), its turns and flips, and its filter and glitch effect. getBitmap gives
 * the picture with all of them applied, decoded at most MAX_SIDE px on its longer side.
 */
public class StitchPhoto extends LookPhoto {
    private final ImageEntity photo;
    private String realPath;
    private CropConfig cropConfig;
    private int rotation;
    private boolean hFlipped;
    private boolean vFlipped;
    private Bitmap source;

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
            source = decode(realPath);
            if (source == null) {
                return null;
            }
        }
        Bitmap result = turn(source, rotation, hFlipped, vFlipped);
        bitmap = applyLook(getGlitchFilter(), applyLook(getFilter(), result));
        return bitmap;
    }
}
