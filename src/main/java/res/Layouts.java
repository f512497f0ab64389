/*
 * A second set of R.layout ids beside LayoutIds, held as non-final static fields; a few names
 * differ from their resources.
 */
package res;

import media.album.photo.gallery.R;

/** Layout resource ids. */
public abstract class Layouts {
    /**
     * Shares its name with Strings.dialog_message, which holds an R.string id instead; both are
     * plain ints, so passing one where the other belongs still compiles.
     */
    public static int dialog_message = R.layout.dialog_message;
    public static int dialog_name_input = R.layout.dialog_name_input;
    public static int dialog_sort = R.layout.dialog_sort;
    public static int dialog_theme = R.layout.dialog_theme;
    public static int dialog_subtitle_search = R.layout.dialog_subtitle_search;
    public static int activityCleanCompressProgress = R.layout.activity_clean_compress_progress;
    public static int list_item_group = R.layout.list_item_group;
    public static int list_item_grid_album = R.layout.list_item_grid_album;
    public static int background_item_thumbnail = R.layout.background_item_thumbnail;
    public static int list_group_item = R.layout.list_group_item;
    public static int activityAlbumPrivacy = R.layout.activity_album_privacy;
    public static int activityAddSelectPrivacy = R.layout.activity_add_select_privacy;
    public static int selectToolbar = R.layout.select_toolbar;
    public static int activityAddSelectPicture = R.layout.activity_add_select_picture;
    public static int fragment_mosaic = R.layout.fragment_mosaic;
    public static int item_mosaic_tab = R.layout.item_mosaic_tab;
	/**
	 * Points at e2b_fragment_frame2, not at a layout named fragment_frame.
	 */
	public static int fragment_frame = R.layout.e2b_fragment_frame2;
    /**
     * Despite the menu prefix, menu_opacity and menu_background hold R.layout ids, not R.menu ids.
     */
    public static int menu_opacity = R.layout.e1c_menu_opacity;
    public static int menu_background = R.layout.k4_menu_background;
}
