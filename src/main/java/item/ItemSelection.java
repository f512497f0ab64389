package item;

import android.graphics.Bitmap;

import com.prisario.gallery.entity.ImageEntity;

import filter.Filter;

/**
 * A photo of a freestyle collage as the editor's tools see it when it is the selected one: the
 * picked image, its place in the pick order, and the filter and texture set on it alone (null: the
 * collage-wide one applies). getBitmap gives the picture through its filter, then its texture,
 * computed again only when either or its strength changed.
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
    private Filter texture;
    private Filter renderedTexture;
    private int renderedLevel;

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

    public Filter getTexture() {
        return texture;
    }

    public void setTexture(Filter texture) {
        this.texture = texture;
    }

    /** The picture through its own filter and texture, or else through the collage-wide ones. */
    public Bitmap getBitmap(Filter collageFilter, Filter collageTexture) {
        Filter use = filter != null ? filter : collageFilter;
        Filter look = texture != null ? texture : collageTexture;
        use = use == null || use.isNone() ? null : use;
        look = look == null || look.isNone() ? null : look;
        if (use == null && look == null) {
            return source;
        }
        int level = look instanceof effect.AdjustableItem ? ((effect.AdjustableItem) look).getLevel() : 0;
        if (rendered == null || use != renderedFilter || (use != null && use.getIntensity() != renderedIntensity)
                || look != renderedTexture || level != renderedLevel) {
            rendered = use == null ? source : use.apply(source);
            rendered = look == null ? rendered : look.apply(rendered);
            renderedFilter = use;
            renderedIntensity = use == null ? 0 : use.getIntensity();
            renderedTexture = look;
            renderedLevel = level;
        }
        return rendered;
    }
}
