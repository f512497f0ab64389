package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.prisario.gallery.entity.ImageEntity;

/**
 * One photo of a poster template, in one of its places: the chosen image, the file it is drawn
 * from now (the original or a crop/edit result), its quarter turns, flips and mirror mode, its free
 * rotation (degrees, applied when drawn), and its filter and glitch effect. getBitmap gives the
 * picture with the turns, flips, mirror and effects applied, at most MAX_SIDE px on its longer side.
 */
public class TemplatePhoto extends FilePhoto {
    /** Mirror modes: the left, right, top or bottom half repeated mirrored over the other half. */
    public static final int MIRROR_NONE = 0, MIRROR_LEFT = 1, MIRROR_RIGHT = 2, MIRROR_TOP = 3, MIRROR_BOTTOM = 4;
    private int mirror;
    private float rotateDegree;

    public TemplatePhoto(ImageEntity photo) {
        super(photo);
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public int getMirror() {
        return mirror;
    }

    /** Sets a MIRROR_ mode; the mode already set switches mirroring off. */
    public void setMirror(int mode) {
        mirror = mirror == mode ? MIRROR_NONE : mode;
        bitmap = null;
    }

    @Override
    protected Bitmap reshape(Bitmap turned) {
        return mirror == MIRROR_NONE ? turned : mirror(turned, mirror);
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
