/*
 * R.id values held as non-final static fields, each named after its resource. The same id can
 * appear in several layouts, so findViewById with one of these returns the first match under
 * whichever view is searched.
 */
package res;

import media.album.photo.gallery.R;

/** View ids. */
public abstract class ViewIds {
    public static int album_layout = R.id.album_layout;
    public static int bottom_grid_view = R.id.bottom_grid_view;
    public static int bottom_layout = R.id.bottom_layout;
    public static int bottom_panel = R.id.bottom_panel;
    public static int bottom_rv = R.id.bottom_rv;
    public static int emptyView = R.id.emptyView;
    public static int fvp_date = R.id.fvp_date;
    public static int fvp_menu = R.id.fvp_menu;
    public static int fvp_share = R.id.fvp_share;
    public static int fvp_view_pager = R.id.fvp_view_pager;
    public static int iv_music = R.id.iv_music;
    public static int iv_play_pause = R.id.iv_play_pause;
    public static int layout_popup = R.id.layout_popup;
    public static int more_layout = R.id.more_layout;
    public static int recyclerView = R.id.recyclerView;
    public static int slidingLayout = R.id.slidingLayout;
    public static int tabIndicator = R.id.tabIndicator;
    /**
     * toolbarDone, toolbarSelectAll and toolbarTitle are camelCase while most ids here are
     * snake_case; in both cases the field matches the resource name exactly.
     */
    public static int toolbarDone = R.id.toolbarDone;
    public static int toolbarSelectAll = R.id.toolbarSelectAll;
    public static int toolbarTitle = R.id.toolbarTitle;
    public static int top_back = R.id.top_back;
    public static int top_layout = R.id.top_layout;
    public static int top_subtitle = R.id.top_subtitle;
    public static int top_title = R.id.top_title;
    public static int viewPager = R.id.viewPager;
}
