package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.lfj.crop.CropConfig;
import com.prisario.gallery.entity.ImageEntity;

/**
 * One photo of a poster template, in one of its places: the chosen image, the file it is drawn
 * from now (the original or a crop/edit result), its quarter turns, flips and mirror mode, its free
 * rotation (degrees, applied when drawn), and its filter and glitch effect. getBitmap gives the
 * picture with the turns, flips, mirror and effects applied, at most MAX_SIDE px on its longer side.
 */
public class TemplatePhoto extends LookPhoto {
    /** Mirror modes: the left, right, top or bottom half repeated mirrored over the other half. */
    public static final int MIRROR_NONE = 0, MIRROR_LEFT = 1, MIRROR_RIGHT = 2, MIRROR_TOP = 3, MIRROR_BOTTOM = 4;
    private ImageEntity photo;
    private String realPath;
    private CropConfig cropConfig;
    private int rotation;
    private boolean hFlipped;
    private boolean vFlipped;
    private int mirror;
    private float rotateDegree;
    private Bitmap source;

    public TemplatePhoto(ImageEntity photo) {
        setPhoto(photo);
    }

    public ImageEntity getPhoto() {
        return photo;
    }

    /** Another chosen image in this place; its edits start over. */
    public void setPhoto(ImageEntity photo) {
        this.photo = photo;
        this.cropConfig = null;
        setRealPath(photo.getPath());
    }

    public String getRealPath() {
        return realPath;
    }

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

    public float getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    /** Turns the photo a quarter clockwise. */
    public void rotate90() {
        rotation = (rotation + 90) % 360;
        bitmap = null;
    }

    public void flipHorizontal() {
        hFlipped = !hFlipped;
        bitmap = null;
    }

    public void flipVertical() {
        vFlipped = !vFlipped;
        bitmap = null;
    }

    public int getMirror() {
        return mirror;
    }

    /** Sets a MIRROR_ mode; the mode already set switches mirroring off. */
    public void setMirror(int mode) {
        mirror = mirror == mode ? MIRROR_NONE : mode;
        bitmap = null;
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
        Bitmap result = turn(source, rotation, hFlipped, vFlipped);
        if (mirror != MIRROR_NONE) {
            result = mirror(result, mirror);
        }
        bitmap = applyLook(getGlitchFilter(), applyLook(getFilter(), result));
        return bitmap;
    }

    private static Bitmap mirror(Bitmap in, int mode) {
        int w = in.getWidth(), h = in.getHeight();
        Bitmap out = in.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        boolean horizontal = mode == MIRROR_LEFT || mode == MIRROR_RIGHT;
        // the kept half, drawn flipped over the other half
        Bitmap half = horizontal
                ? Bitmap.createBitmap(in, mode == MIRROR_LEFT ? 0 : w / 2, 0, w - w / 2, h)
                : Bitmap.createBitmap(in, 0, mode == MIRROR_TOP ? 0 : h / 2, w, h - h / 2);
        Matrix matrix = new Matrix();
        if (horizontal) {
            matrix.postScale(-1, 1);
            matrix.postTranslate(mode == MIRROR_LEFT ? w : w - w / 2, 0);
        } else {
            matrix.postScale(1, -1);
            matrix.postTranslate(0, mode == MIRROR_TOP ? h : h - h / 2);
        }
        canvas.drawBitmap(half, matrix, null);
        return out;
    }
}
