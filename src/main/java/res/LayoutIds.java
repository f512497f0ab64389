/*
 * R.layout ids held as non-final static fields, some under names that differ from their resource
 * names. Together with Layouts, this is one of two holders of layout ids, so search both before
 * adding one.
 */
package res;

import media.album.photo.gallery.R;

/** Layout ids. */
public abstract class LayoutIds {
    /**
     * numberLockView and lockView each have a ...Land field that points at its own separate layout
     * resource.
     */
    public static int numberLockView = R.layout.number_lock_view;
    public static int numberLockViewLand = R.layout.number_lock_view_land;
    public static int numberPwdView = R.layout.number_pwd_view;
    public static int selectTitleLayout = R.layout.select_title_bar;
    /**
     * albumContentLayout and albumListPage both hold page_refresh_list; pointing one of them at
     * another layout leaves the other on the old one.
     */
    public static int albumContentLayout = R.layout.page_refresh_list;
    public static int selectBottomLayout = R.layout.album_grid_bottom_bar;
    public static int albumListPage = R.layout.page_refresh_list;
    public static int storyPage = R.layout.page_stories;
    public static int storyHeader = R.layout.item_story_header;
    public static int storyItem = R.layout.item_story;
    public static int sectionHeader = R.layout.item_section_header_album;
    public static int groupItem = R.layout.item_group_cell;
    public static int lockView = R.layout.lock_view;
    public static int lockViewLand = R.layout.lock_view_land;
    public static int activity_memory_preview = R.layout.activity_memory_preview;
    public static int fragment_shop_frame = R.layout.fragment_shop_frame;
    public static int activity_draft = R.layout.activity_draft;
    public static int item_draft = R.layout.item_draft;
    public static int fragment_shop_resource = R.layout.fragment_shop_resource;
    public static int fragment_shop_text = R.layout.fragment_shop_text;
    public static int fragment_collage_template = R.layout.fragment_collage_template;
    public static int fragment_image_preview = R.layout.fragment_image_preview;
    public static int item_shop_group = R.layout.item_shop_group;
    public static int item_font_group = R.layout.item_font_group;
    public static int item_font_tab = R.layout.item_font_tab;
    /**
     * This field name drops the resource's prefix, and item_bg_group below does the same, so find
     * the layout file by the resource name rather than the field name.
     */
    public static int item_template = R.layout.e4b_item_collage_template;
    public static int item_template_number = R.layout.item_template_number;
    public static int item_template_tab = R.layout.item_template_tab;
    public static int item_gallery_group = R.layout.item_gallery_group;
    public static int item_bg_group = R.layout.e2b_item_bg_group;
    public static int banner_ads_view_group = R.layout.banner_ads_view_group;
    /**
     * These three fields differ from their resources e2c_background_panel, e2c_blend_panel and
     * e2c_blend_item by a dropped prefix and by camelCase.
     */
    public static int backgroundPanel = R.layout.e2c_background_panel;
    public static int blendPanel = R.layout.e2c_blend_panel;
    public static int blendItem = R.layout.e2c_blend_item;
}
