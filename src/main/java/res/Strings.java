/*
 * R.string ids held as non-final static fields named exactly after their resources, so renaming a
 * string resource means renaming its field too. The values are ids, to be resolved through a
 * Context or Resources before they are shown.
 */
package res;

import media.album.photo.gallery.R;

/** String resource ids. */
public abstract class Strings {
    public static int addImagesAction = R.string.addImagesAction;
    public static int albumExistsHint = R.string.albumExistsHint;
    public static int albumNameHint = R.string.albumNameHint;
    public static int cleanCompressTitle = R.string.cleanCompressTitle;
    public static int cleanedSingleText = R.string.cleanedSingleText;
    public static int cleanedSizePrefix = R.string.cleanedSizePrefix;
    public static int cleaningPrefix = R.string.cleaningPrefix;
    public static int countAction = R.string.countAction;
    public static int deletedCountFormat = R.string.deletedCountFormat;
    public static int deselect_all = R.string.deselect_all;
    /**
     * Same name as Layouts.dialog_message but holds an R.string id; both are ints, so the compiler
     * will not catch one used for the other.
     */
    public static int dialog_message = R.string.dialog_message;
    /**
     * groupCountFormat and groupsCountFormat, like the image count and image removed pairs below,
     * are separate R.string ids rather than one plurals resource, so choosing the right one of
     * each pair falls to the caller.
     */
    public static int groupCountFormat = R.string.groupCountFormat;
    public static int groupsCountFormat = R.string.groupsCountFormat;
    public static int hideToggleAction = R.string.hideToggleAction;
    public static int imageCountFormat = R.string.imageCountFormat;
    public static int imageRemovedFormat = R.string.imageRemovedFormat;
    public static int imagesCountFormat = R.string.imagesCountFormat;
    public static int imagesRemovedFormat = R.string.imagesRemovedFormat;
    public static int moveToAlbumAction = R.string.moveToAlbumAction;
    public static int name_blank = R.string.name_blank;
    public static int name_too_long = R.string.name_too_long;
    public static int noImagesHint = R.string.noImagesHint;
    public static int noSelectionHint = R.string.noSelectionHint;
    public static int nothingCleanedText = R.string.nothingCleanedText;
    public static int previewAction = R.string.previewAction;
    public static int recycleAction = R.string.recycleAction;
    public static int renameAlbumAction = R.string.renameAlbumAction;
    public static int restoreAction = R.string.restoreAction;
    public static int securityAction = R.string.securityAction;
    public static int select_all = R.string.select_all;
    public static int select_limit_reached = R.string.select_limit_reached;
    public static int selectedCountFormat = R.string.selectedCountFormat;
    public static int settingsAction = R.string.settingsAction;
    public static int sortAction = R.string.sortAction;
    /**
     * The four subtitle_ ids, like select_all and deselect_all, keep snake_case names while most
     * fields here are camelCase; either way the field mirrors its resource name.
     */
    public static int subtitle_language_label = R.string.subtitle_language_label;
    public static int subtitle_name_empty = R.string.subtitle_name_empty;
    public static int subtitle_search_tip = R.string.subtitle_search_tip;
    public static int subtitle_source = R.string.subtitle_source;
    public static int title_new_album = R.string.title_new_album;
    public static int title_rename = R.string.title_rename;
    public static int unhideAction = R.string.unhideAction;
    public static int wallpaperAction = R.string.wallpaperAction;
}
