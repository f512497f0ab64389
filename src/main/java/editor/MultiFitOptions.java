package editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ids.DrawableIds;
import app.ids.StringRes;
import media.album.photo.gallery.R;
import model.BackgroundItem;

/** The multi-fit editor's menus: its bottom tabs and the pages of its filter menu. */
public class MultiFitOptions {
    /** Bottom tabs, by panel: 0 background, 1 border, 2 shadow, 3 scale. */
    public List<BackgroundItem> getNavigationItems() {
        return new ArrayList<>(Arrays.asList(
                new BackgroundItem(0, DrawableIds.menuBackground, StringRes.menuBackground),
                new BackgroundItem(1, DrawableIds.menuBorder, StringRes.menuBorder),
                new BackgroundItem(2, DrawableIds.menuShadow, StringRes.menuShadow),
                new BackgroundItem(3, R.drawable.e2b_scale, R.string.e2b_scale)));
    }

    /** Filter menu pages, by page: 0 filter, 1 effect, 2 glitch. */
    public List<BackgroundItem> getBackgroundItems() {
        return new ArrayList<>(Arrays.asList(
                new BackgroundItem(0, DrawableIds.menuFilter, StringRes.filter),
                new BackgroundItem(1, DrawableIds.menuAdjust, StringRes.effect),
                new BackgroundItem(2, DrawableIds.menuFilter, StringRes.glitch)));
    }
}
