/*
 * Wraps a single image entity, fixed once at construction.
 */
package app.subtitle;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Image wrapper class
 */
public class ImageWrapper {
    private final ImageEntity image;

    public ImageWrapper(ImageEntity image) {
        this.image = image;
    }
}
