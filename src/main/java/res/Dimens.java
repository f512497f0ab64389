/*
 * One R.dimen id; it is a resource id, not a pixel size.
 */
package res;

import media.album.photo.gallery.R;

/** Dimension resource ids. */
public abstract class Dimens {
    public static int group_item_height = R.dimen.group_item_height;
}
