/*
 * Mirrors colour resource ids into public static fields, so other code can reach them through this
 * class instead of R. Each field name matches its colour resource name exactly, and the values are
 * copied from R when the class loads. Similar names such as accent and colorAccent, or tabTitle
 * and tabTitleColor, refer to separate resources. The fields are not final, so an assignment
 * anywhere would change what every reader gets.
 */
package app.ids;

import media.album.photo.gallery.R;

/** Colour resource ids. */
public abstract class ColorRes {
    public static int accent = R.color.accent;
    public static int bg_item_fill = R.color.bg_item_fill;
    public static int bg_item_stroke = R.color.bg_item_stroke;
    public static int bg_item_tint = R.color.bg_item_tint;
    public static int black = R.color.black;
    public static int bottom_menu_divider = R.color.bottom_menu_divider;
    public static int color_button_background = R.color.color_button_background;
    public static int color_button_icon = R.color.color_button_icon;
    public static int colorAccent = R.color.colorAccent;
    public static int colorBackgroundFill = R.color.colorBackgroundFill;
    public static int colorItemBackground = R.color.colorItemBackground;
    public static int colorNormal = R.color.colorNormal;
    public static int colorSelected = R.color.colorSelected;
    public static int colorStroke = R.color.colorStroke;
    public static int colorTint = R.color.colorTint;
    public static int highlight = R.color.highlight;
    public static int highlightDark = R.color.highlightDark;
    public static int highlightLight = R.color.highlightLight;
    public static int icon_normal = R.color.icon_normal;
    public static int normalBackground = R.color.normalBackground;
    public static int normalText = R.color.normalText;
    public static int previewBackground = R.color.previewBackground;
    public static int seekBarProgress = R.color.seekBarProgress;
    public static int selectedStroke = R.color.selectedStroke;
    public static int singleTabTextColor = R.color.singleTabTextColor;
    public static int tab_text_normal = R.color.tab_text_normal;
    public static int tabTitle = R.color.tabTitle;
    public static int tabTitleColor = R.color.tabTitleColor;
    public static int text_highlight_dark = R.color.text_highlight_dark;
    public static int text_highlight_light = R.color.text_highlight_light;
    public static int textNormal = R.color.textNormal;
    public static int theme = R.color.theme;
}
