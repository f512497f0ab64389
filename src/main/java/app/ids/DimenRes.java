/*
 * Dimension resource ids named exactly as their resources. They are ids, not pixel sizes, and must
 * be resolved through Resources before use.
 */
package app.ids;

import media.album.photo.gallery.R;

/** Dimension resource ids. */
public abstract class DimenRes {
    public static int albumSpacing = R.dimen.albumSpacing;
    public static int bottomBarPadding = R.dimen.bottomBarPadding;
    public static int bottomPadding = R.dimen.bottomPadding;
    public static int dialogTitleTextSize = R.dimen.dialogTitleTextSize;
    public static int dividerHeight = R.dimen.dividerHeight;
    public static int groupHeaderHeight = R.dimen.groupHeaderHeight;
    public static int groupTitleHeight = R.dimen.groupTitleHeight;
    public static int itemSpacing = R.dimen.itemSpacing;
    public static int sectionHeaderHeight = R.dimen.sectionHeaderHeight;
}
