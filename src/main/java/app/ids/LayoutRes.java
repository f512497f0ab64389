/*
 * Maps layout resource ids to static fields. Field names do not always match: some are camel-case
 * renamings of snake-case layout names, others keep the snake case, so trace a layout by the R
 * name on the right.
 */
package app.ids;

import media.album.photo.gallery.R;

/** Layout resource ids. */
public abstract class LayoutRes {
    public static int dialogActionChoice = R.layout.dialog_action_choice;
    public static int dialogBooleanChoice = R.layout.dialog_boolean_choice;
    public static int dialog_color_theme = R.layout.dialog_color_theme;
    public static int dialog_confirm_count = R.layout.dialog_confirm_count;
    public static int dialogNewFile = R.layout.dialog_new_file;
    public static int dialog_rename = R.layout.dialog_rename;
    public static int dialog_slide_color = R.layout.dialog_slide_color;
    public static int dialog_slide_count = R.layout.dialog_slide_count;
    public static int dialogToggleOption = R.layout.dialog_toggle_option;
    public static int dialogGroupPicker = R.layout.dialog_group_picker;
    public static int itemGroupPicker = R.layout.item_group_picker;
    public static int itemGroupPickerAdd = R.layout.item_group_picker_add;
    public static int dialog_progress = R.layout.dialog_progress;
    public static int dialogSettingsGuide = R.layout.dialog_settings_guide;
    public static int dialogSubtitleDownload = R.layout.dialog_subtitle_download;
    public static int dialog_slide_thumbnail = R.layout.dialog_slide_thumbnail;
    public static int dialogSingleChoice = R.layout.dialog_single_choice;
    /**
     * bgPanel through tabPanel drop the e2b_multifit_ prefix of their layout names.
     */
    public static int bgPanel = R.layout.e2b_multifit_bg_panel;
    public static int borderPanel = R.layout.e2b_multifit_border_panel;
    public static int shaderPanel = R.layout.e2b_multifit_shader_panel;
    public static int tabItem = R.layout.e2b_multifit_tab_item;
    public static int tabPanel = R.layout.e2b_multifit_tab_panel;
}
