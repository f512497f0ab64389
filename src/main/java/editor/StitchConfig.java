/*
 * Builds the stitch editor's three menus as BackgroundItem lists, each entry a type code with an
 * icon and a label. Every getter returns a new ArrayList, so callers may change what they get
 * without affecting later calls.
 */
package editor;

import app.ids.DrawableIds;
import app.ids.StringRes;
import model.BackgroundItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stitch editor's menus, by BackgroundItem type. Bottom bar: 0 orientation, 1 border, 2 add
 * photo, 100 filter/effect/glitch tabs. Photo tool bar: 0 edit, 1 rotate, 2 crop, 3 and 4 flips,
 * 5 replace, 6 delete, 103 filter, 105 glitch. Filter tabs: 0 filter, 1 effect, 2 glitch.
 */
public class StitchConfig {
    /**
     * Orientation uses the rotate icon with the layout label. Type 100 is a single entry standing
     * for the filter, effect and glitch set, which matches the three tabs that getFilterTabs
     * lists.
     */
    public List<BackgroundItem> getNavigationItems() {
        return new ArrayList<>(Arrays.asList(
                new BackgroundItem(0, DrawableIds.menuRotate, StringRes.menuLayout),
                new BackgroundItem(1, DrawableIds.menuBorder, StringRes.menuBorder),
                new BackgroundItem(2, DrawableIds.menuAdd, StringRes.menuAdd),
                new BackgroundItem(100, DrawableIds.menuFilter, StringRes.menuFilter)));
    }

    /**
     * Entries are not in type order: crop (2) comes before rotate (1), and the horizontal flip (4)
     * comes before the vertical one (3). A handler must therefore switch on the type, not on the
     * position in the list.
     */
    public List<BackgroundItem> getToolItems() {
        return new ArrayList<>(Arrays.asList(
                new BackgroundItem(0, DrawableIds.menuEdit, StringRes.menuEdit),
                new BackgroundItem(2, DrawableIds.menuCrop, StringRes.menuCrop),
                new BackgroundItem(1, DrawableIds.menuRotate, StringRes.menuRotate),
                new BackgroundItem(4, DrawableIds.menuFlipHorizontal, StringRes.menuFlipHorizontal),
                new BackgroundItem(3, DrawableIds.menuFlipVertical, StringRes.menuFlipVertical),
                new BackgroundItem(103, DrawableIds.menuFilter, StringRes.menuFilter),
                new BackgroundItem(5, DrawableIds.menuReplace, StringRes.menuReplace),
                new BackgroundItem(6, DrawableIds.menuDelete, StringRes.menuDelete)));
    }

    /**
     * Here the types 0, 1 and 2 match the list positions. Effect borrows the adjust icon and
     * glitch the enhance icon.
     */
    public List<BackgroundItem> getFilterTabs() {
        return new ArrayList<>(Arrays.asList(
                new BackgroundItem(0, DrawableIds.menuFilter, StringRes.filterTitle),
                new BackgroundItem(1, DrawableIds.menuAdjust, StringRes.effectTitle),
                new BackgroundItem(2, DrawableIds.menuEnhance, StringRes.glitchTitle)));
    }
}
