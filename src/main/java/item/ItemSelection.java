package item;

import android.graphics.Bitmap;

import com.prisario.gallery.entity.ImageEntity;

import filter.Filter;

/**
 * A photo of a freestyle collage as the editor's tools see it when it is the selected one: the
 * picked image, its place in the pick order, and the filter set on it alone (null: the
 * collage-wide one applies). getBitmap gives the picture through its filter, computed again only
 * when the filter or its strength changed.
 */
public class ItemSelection extends EditHistory {
    protected final ImageEntity image;
    protected final Bitmap source;
    private final int index;
    private Filter filter;
    private int filterPosition = -1;
    private Bitmap rendered;
    private Filter renderedFilter;
    private int renderedIntensity;

    public ItemSelection(ImageEntity image, Bitmap source, int index) {
        this.image = image;
        this.source = source;
        this.index = index;
    }

    public ImageEntity getImageInfo() {
        return image;
    }

    public ImageEntity getPhoto() {
        return image;
    }

    /** The photo's place in the order the user picked the photos. */
    public int getIndex() {
        return index;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    public void setFilter(Filter filter, int position) {
        this.filter = filter;
        this.filterPosition = position;
    }

    /** The picture through its own filter, or else through the collage-wide one. */
    public Bitmap getBitmap(Filter collageFilter) {
        Filter use = filter != null ? filter : collageFilter;
        if (use == null || use.isNone()) {
            return source;
        }
        if (rendered == null || use != renderedFilter || use.getIntensity() != renderedIntensity) {
            rendered = use.apply(source);
            renderedFilter = use;
            renderedIntensity = use.getIntensity();
        }
        return rendered;
    }
}
