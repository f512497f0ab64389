/*
 * Lets the user pick an address sort type; on OK it saves the type and posts a SortTypeChangeEvent
 * on the main-thread bus. The constructor loads the stored type. createView routes the items and
 * buttons to onClick and caches three icons, and each item tap changes sortType and redraws the
 * icons. The dialog is full screen with a background that depends on the theme, and Cancel
 * dismisses without saving.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import theme.ThemeManager;

import app.common.GallerySettings;

import app.event.MainThreadEventBus;
import app.event.SortTypeChangeEvent;

import app.ids.LayoutRes;
import app.ids.ResourceIds;

import app.base.BaseDialog;

public class ThumbnailStyleDialog extends BaseDialog implements View.OnClickListener {
    private ImageView iconDefault;
    private ImageView iconType2;
    private ImageView iconType7;
    /**
     * Values 2 and 7 select their own icon; every other value, including 0 and 1, shows the
     * default icon as selected.
     */
    private int sortType;

    public ThumbnailStyleDialog(Context context) {
        super(context);
        sortType = GallerySettings.getInstance().getAddressSortType();
    }

    /**
     * All three icons are cleared first, so only one is selected at a time.
     */
    private void updateIcons() {
        iconDefault.setSelected(false);
        iconType2.setSelected(false);
        iconType7.setSelected(false);
        switch (sortType) {
            case 2:
                iconType2.setSelected(true);
                break;
            case 7:
                iconType7.setSelected(true);
                break;
            case 0:
            default:
                iconDefault.setSelected(true);
                break;
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // The background is chosen by whether the current theme is dark.
        return DialogHelper.getThemeDrawable(ThemeManager.getInstance().getCurrentTheme().isDark());
    }

    @Override
    protected View createView() {
        View inflate = LayoutInflater.from(context).inflate(LayoutRes.dialog_slide_thumbnail, null);
        inflate.findViewById(ResourceIds.thumbnail_item_1).setOnClickListener(this);
        inflate.findViewById(ResourceIds.thumbnail_item_2).setOnClickListener(this);
        inflate.findViewById(ResourceIds.thumbnail_item_7).setOnClickListener(this);
        inflate.findViewById(ResourceIds.dialog_button_ok).setOnClickListener(this);
        inflate.findViewById(ResourceIds.dialog_button_cancel).setOnClickListener(this);
        this.iconDefault = inflate.findViewById(ResourceIds.thumbnail_icon_1);
        this.iconType2 = inflate.findViewById(ResourceIds.thumbnail_icon_2);
        this.iconType7 = inflate.findViewById(ResourceIds.thumbnail_icon_7);
        // Shows the stored type as soon as the view is built.
        updateIcons();
        return inflate;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.thumbnail_item_0) {
            sortType = 0;
            updateIcons();
            return;
        }
        if (id == ResourceIds.thumbnail_item_1) {
            sortType = 1;
            updateIcons();
            return;
        }
        if (id == ResourceIds.thumbnail_item_2) {
            sortType = 2;
            updateIcons();
            return;
        }
        if (id == ResourceIds.thumbnail_item_7) {
            sortType = 7;
            updateIcons();
            return;
        }
        // The event is posted after the setting is written, so listeners that read GallerySettings
        // see the new type.
        if (id == ResourceIds.dialog_button_ok) {
            GallerySettings.getInstance().setAddressSortType(sortType);
            MainThreadEventBus.getInstance().post(SortTypeChangeEvent.create());
            dismiss();
            return;
        }
        if (id == ResourceIds.dialog_button_cancel) {
            dismiss();
        }
    }
}
