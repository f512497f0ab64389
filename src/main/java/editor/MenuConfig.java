/*
 * Builds the template editor's menu as a list of BackgroundItem entries, each pairing a type code
 * from the class comment with an icon and a label.
 */
package editor;

import app.ids.DrawableIds;
import app.ids.StringRes;
import media.album.photo.gallery.R;
import model.BackgroundItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editor menus by BackgroundItem type. Template menu: 0 replace, 1 edit, 2 and 3 flips, 4-7
 * mirrors (left, right, top, bottom half), 8 crop, 9 filter menu, 100-105 poster ratios
 * (template's own, 1:1, 4:5, 3:4, 9:16, 16:9).
 */
public class MenuConfig {
    /**
     * Each call wraps the fixed entries in a new ArrayList, so a caller may add, remove or reorder
     * items without affecting any other caller's list.
     */
    public List<BackgroundItem> getTemplateMenuItems() {
        // The list order is not the type order: crop (8) and filter (9) come right after edit (1),
        // so an item's position is not its type. The four mirror entries share one icon, and the
        // six ratio entries share another; only their labels tell them apart.
        return new ArrayList<>(Arrays.asList(
                new BackgroundItem(0, DrawableIds.menuReplace, StringRes.menuReplace),
                new BackgroundItem(1, DrawableIds.menuEdit, StringRes.menuEdit),
                new BackgroundItem(8, DrawableIds.menuCrop, StringRes.menuCrop),
                new BackgroundItem(9, DrawableIds.menuFilter, StringRes.menuFilter),
                new BackgroundItem(2, DrawableIds.menuFlipHorizontal, StringRes.menuFlipHorizontal),
                new BackgroundItem(3, DrawableIds.menuFlipVertical, StringRes.menuFlipVertical),
                new BackgroundItem(4, DrawableIds.menuMirror, R.string.e3c_mirror_left),
                new BackgroundItem(5, DrawableIds.menuMirror, R.string.e3c_mirror_right),
                new BackgroundItem(6, DrawableIds.menuMirror, R.string.e3c_mirror_top),
                new BackgroundItem(7, DrawableIds.menuMirror, R.string.e3c_mirror_bottom),
                new BackgroundItem(100, R.drawable.e3c_ratio, R.string.e3c_ratio_original),
                new BackgroundItem(101, R.drawable.e3c_ratio, R.string.e3c_ratio_1_1),
                new BackgroundItem(102, R.drawable.e3c_ratio, R.string.e3c_ratio_4_5),
                new BackgroundItem(103, R.drawable.e3c_ratio, R.string.e3c_ratio_3_4),
                new BackgroundItem(104, R.drawable.e3c_ratio, R.string.e3c_ratio_9_16),
                new BackgroundItem(105, R.drawable.e3c_ratio, R.string.e3c_ratio_16_9)));
    }
}
