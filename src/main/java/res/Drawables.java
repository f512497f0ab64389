/*
 * Sixteen R.drawable ids in eight pairs, each icon beside a ...Selected counterpart; choosing
 * which of a pair to show is left to the caller. Because the fields are non-final, they cannot
 * serve as switch case labels.
 */
package res;

import media.album.photo.gallery.R;

/** Drawable resource ids. */
public abstract class Drawables {
    /**
     * Field names match the drawable resource names exactly, so renaming a drawable also means
     * renaming its field here, or the build fails.
     */
    public static int menuAddIcon = R.drawable.menuAddIcon;
    public static int menuAddIconSelected = R.drawable.menuAddIconSelected;
    public static int menuCountIcon = R.drawable.menuCountIcon;
    public static int menuCountIconSelected = R.drawable.menuCountIconSelected;
    public static int menuPreviewIcon = R.drawable.menuPreviewIcon;
    public static int menuPreviewIconSelected = R.drawable.menuPreviewIconSelected;
    public static int menuRecycleIcon = R.drawable.menuRecycleIcon;
    public static int menuRecycleIconSelected = R.drawable.menuRecycleIconSelected;
    public static int menuRenameIcon = R.drawable.menuRenameIcon;
    public static int menuRenameIconSelected = R.drawable.menuRenameIconSelected;
    public static int menuRestoreIcon = R.drawable.menuRestoreIcon;
    public static int menuRestoreIconSelected = R.drawable.menuRestoreIconSelected;
    public static int menuSortIcon = R.drawable.menuSortIcon;
    public static int menuSortIconSelected = R.drawable.menuSortIconSelected;
    public static int menuToggleIcon = R.drawable.menuToggleIcon;
    public static int menuToggleIconSelected = R.drawable.menuToggleIconSelected;
}
