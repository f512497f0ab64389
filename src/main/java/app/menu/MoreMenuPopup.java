/*
 * Hands MenuPopupBase the provider's memory list, which show() rereads each time and skips showing
 * when it is null or empty.
 */
package app.menu;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

/** Popup of the screen's more entries (the activity's getGroups). */
public class MoreMenuPopup extends MenuPopupBase {
    public MoreMenuPopup(BaseActivity activity, MenuItemListener listener) {
        super(activity, listener);
    }

    public MoreMenuPopup(BaseActivity activity, MenuItemCallback provider, MenuItemListener listener) {
        super(activity, provider, listener);
    }

    /**
     * Entries are cast to MenuItem2 when shown.
     */
    @Override
    protected List getItems(MenuItemCallback provider) {
        return provider.getMemoryItems();
    }
}
