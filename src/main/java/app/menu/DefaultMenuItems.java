package app.menu;

import java.util.ArrayList;
import java.util.List;

import app.ids.StringRes;
import media.album.photo.gallery.R;

/** The fixed sub-menus that ImageMenuPopup shows under an expandable entry. */
public final class DefaultMenuItems {
    /** Id of the album-cover entry that picks a new cover. */
    public static final int ID_SET_COVER = 0;
    /** Id of the album-cover entry that goes back to the default cover. */
    public static final int ID_DEFAULT_COVER = 1;

    private DefaultMenuItems() {
    }

    /** The rotate sub-menu of images: left, right, 180 degrees. */
    public static List<MenuItem2> create() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(StringRes.rotateLeft));
        items.add(MenuItem2.create(StringRes.rotateRight));
        items.add(MenuItem2.create(StringRes.rotate180));
        return items;
    }

    /** The cover sub-menu of albums, entries told apart by getId(): set cover, default cover. */
    public static List<MenuItem2> getItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(ID_SET_COVER, 0, R.string.menu_set_cover, false));
        items.add(new MenuItem2(ID_DEFAULT_COVER, 0, R.string.menu_default_cover, false));
        return items;
    }
}
