package app.menu;

import java.util.List;

/** Supplies the entries of the three popups; a null or empty list shows no popup. */
public interface MenuItemCallback {
    /** Entries of DetailMenuPopup (the selection's actions). */
    List getPreviewItems();

    /** Entries of ImageMenuPopup (the sub-menu of an expandable entry). */
    List getDefaultItems();

    /** Entries of MoreMenuPopup (the screen's "more" button). */
    List getMemoryItems();
}
