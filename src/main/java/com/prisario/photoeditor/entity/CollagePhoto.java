package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import filter.Filter;
import values.FilterValues;

/**
 * One photo of a grid collage: the picture (loaded at editing size), and the filter and glitch
 * look set on it alone (null: the collage-wide ones apply). getBitmap gives the picture with its
 * looks, computed once per change.
 */
public class CollagePhoto extends LookPhoto {
    private final ImageEntity image;
    private final Bitmap source;
    private Filter renderedFilter;
    private Filter renderedGlitch;

    public CollagePhoto(ImageEntity image, Bitmap source) {
        this.image = image;
        this.source = source;
    }

    public ImageEntity getImage() {
        return image;
    }

    /** A look's strength changed: the picture is computed again on its next use. */
    public void refreshLook() {
        bitmap = null;
    }

    /** The picture through the given looks (the photo's own ones win over these defaults), the adjustments between filter and glitch. */
    public Bitmap getBitmap(Filter collageFilter, List<Filter> effects, Filter collageGlitch) {
        Filter useFilter = getFilter() != null ? getFilter() : collageFilter;
        Filter useGlitch = getGlitchFilter() != null ? getGlitchFilter() : collageGlitch;
        if (bitmap == null || useFilter != renderedFilter || useGlitch != renderedGlitch) {
            Bitmap result = applyLook(useFilter, source);
            for (Filter effect : effects) {
                if (!FilterValues.isDefault(effect)) {
                    result = effect.apply(result);
                }
            }
            bitmap = applyLook(useGlitch, result);
            renderedFilter = useFilter;
            renderedGlitch = useGlitch;
        }
        return bitmap;
    }
}
