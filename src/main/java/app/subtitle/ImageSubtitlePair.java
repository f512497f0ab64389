/*
 * Holds an image together with one subtitle candidate; both are fixed at construction and read
 * back through plain getters, so a pair never changes.
 */
package app.subtitle;

import com.prisario.gallery.entity.ImageEntity;

import app.candidate.SubtitleCandidate;

/**
 * Image and subtitle candidate pair
 */
public class ImageSubtitlePair {
    private final ImageEntity image;
    private final SubtitleCandidate subtitle;

    public ImageSubtitlePair(ImageEntity image, SubtitleCandidate subtitle) {
        this.image = image;
        this.subtitle = subtitle;
    }

    public SubtitleCandidate getSubtitle() {
        return subtitle;
    }

    public ImageEntity getImage() {
        return image;
    }
}
