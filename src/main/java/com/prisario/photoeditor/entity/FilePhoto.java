package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;

import com.lfj.crop.CropConfig;
import com.prisario.gallery.entity.ImageEntity;

/**
 * An editor's photo drawn from a file: the chosen image, the file it is drawn from now (the
 * original or a crop/edit result), its quarter turns and flips. getBitmap gives the picture with
 * them and the looks applied, decoded at most MAX_SIDE px on its longer side.
 */
public abstract class FilePhoto extends LookPhoto {
    private ImageEntity photo;
    private String realPath;
    private CropConfig cropConfig;
    private int rotation;
    private boolean hFlipped;
    private boolean vFlipped;
    private Bitmap source;

    protected FilePhoto(ImageEntity photo) {
        setPhoto(photo);
    }

    public ImageEntity getPhoto() {
        return photo;
    }

    /** Another chosen image; its edits start over. */
    public void setPhoto(ImageEntity photo) {
        this.photo = photo;
        this.cropConfig = null;
        this.rotation = 0;
        this.hFlipped = false;
        this.vFlipped = false;
        setRealPath(photo.getPath());
    }

    public String getRealPath() {
        return realPath;
    }

    /** A new file to draw from (an edit's result); it is decoded again. */
    public void setRealPath(String realPath) {
        this.realPath = realPath;
        reload();
    }

    /** Drops the decoded pictures; the next getBitmap reads the file again. */
    public void reload() {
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
    public void rotate90() {
        rotation = (rotation + 90) % 360;
        bitmap = null;
    }

    /** Flips the photo left to right. */
    public void flipHorizontal() {
        hFlipped = !hFlipped;
        bitmap = null;
    }

    /** Flips the photo top to bottom. */
    public void flipVertical() {
        vFlipped = !vFlipped;
        bitmap = null;
    }

    /** The turned picture changed further before the looks (TemplatePhoto's mirror); as it is here. */
    protected Bitmap reshape(Bitmap turned) {
        return turned;
    }

    /** The picture as drawn, or null when the file cannot be decoded. */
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
        bitmap = applyLook(getGlitchFilter(), applyLook(getFilter(), reshape(turn(source, rotation, hFlipped, vFlipped))));
        return bitmap;
    }
}
