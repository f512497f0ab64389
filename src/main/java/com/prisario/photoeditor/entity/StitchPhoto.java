package com.prisario.photoeditor.entity;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

/**
 * One photo of the stitch strip: the chosen image, the file it is drawn from now (the original,
 * or a crop/edit result), its turns and flips, and its filter and glitch effect. getBitmap gives
 * the picture with all of them applied, decoded at most MAX_SIDE px on its longer side.
 */
public class StitchPhoto extends FilePhoto {

    public StitchPhoto(Context context, ImageEntity photo) {
        super(photo);
    }

    /** Turns the photo a quarter clockwise. */
    public void rotate(Context context) {
        rotate90();
    }

    /** Flips the photo top to bottom. */
    public void vFlip(Context context) {
        flipVertical();
    }

    /** Flips the photo left to right. */
    public void hFlip(Context context) {
        flipHorizontal();
    }
}
