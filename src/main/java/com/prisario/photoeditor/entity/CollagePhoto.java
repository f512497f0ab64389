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
public class CollagePhoto {
    private final ImageEntity image;
    private final Bitmap source;
    private Filter filter;
    private int filterSetPosition = -1;
    private Filter glitchFilter;
    private Bitmap rendered;
    private Filter renderedFilter;
    private Filter renderedGlitch;

    public CollagePhoto(ImageEntity image, Bitmap source) {
        this.image = image;
        this.source = source;
    }

    public ImageEntity getImage() {
        return image;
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
        rendered = null;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public void setGlitchFilter(Filter glitchFilter) {
        this.glitchFilter = glitchFilter;
        rendered = null;
    }

    /** A look's strength changed: the picture is computed again on its next use. */
    public void refreshLook() {
        rendered = null;
    }

    /** The picture through the given looks (the photo's own ones win over these defaults), the adjustments between filter and glitch. */
    public Bitmap getBitmap(Filter collageFilter, List<Filter> effects, Filter collageGlitch) {
        Filter useFilter = filter != null ? filter : collageFilter;
        Filter useGlitch = glitchFilter != null ? glitchFilter : collageGlitch;
        if (rendered == null || useFilter != renderedFilter || useGlitch != renderedGlitch) {
            Bitmap result = source;
            if (useFilter != null && !useFilter.isNone()) {
                result = useFilter.apply(result);
            }
            for (Filter effect : effects) {
                if (!FilterValues.isDefault(effect)) {
                    result = effect.apply(result);
                }
            }
            if (useGlitch != null && !useGlitch.isNone()) {
                result = useGlitch.apply(result);
            }
            rendered = result;
            renderedFilter = useFilter;
            renderedGlitch = useGlitch;
        }
        return rendered;
    }
}
