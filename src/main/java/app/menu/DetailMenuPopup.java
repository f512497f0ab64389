/*
 * Hands MenuPopupBase the provider's preview list, which show() rereads on every call and skips
 * showing when it is null or empty.
 */
package app.menu;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

/** Popup of the selection's actions (the activity's getImageEntities). */
public class DetailMenuPopup extends MenuPopupBase {
    public DetailMenuPopup(BaseActivity activity, MenuItemListener listener) {
        super(activity, listener);
    }

    /**
     * The given provider replaces the activity's lists as the source of entries.
     */
    public DetailMenuPopup(BaseActivity activity, MenuItemCallback provider, MenuItemListener listener) {
        super(activity, provider, listener);
    }

    @Override
    protected List getItems(MenuItemCallback provider) {
        return provider.getPreviewItems();
    }
}
