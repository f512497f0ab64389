/*
 * Hands MenuPopupBase the provider's default list; show() rereads it on each call, so the rows
 * follow the provider's list at that moment.
 */
package app.menu;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

/** Popup of the sub-menu of an expandable entry (the activity's getSelectedEntities). */
public class ImageMenuPopup extends MenuPopupBase {
    /**
     * Without a provider, the base class wraps the activity's lists in its own callback.
     */
    public ImageMenuPopup(BaseActivity activity, MenuItemListener listener) {
        super(activity, listener);
    }

    public ImageMenuPopup(BaseActivity activity, MenuItemCallback provider, MenuItemListener listener) {
        super(activity, provider, listener);
    }

    @Override
    protected List getItems(MenuItemCallback provider) {
        return provider.getDefaultItems();
    }
}
