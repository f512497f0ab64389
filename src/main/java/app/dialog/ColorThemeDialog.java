/*
 * Shows nine color swatches taken from the theme source and applies the theme the user taps. The
 * constructor loads the theme list and the stored theme color. createView fills one layout item
 * per id in itemIds with the color of the matching list entry, shows the check mark where that
 * color equals the stored value, and attaches a listener that holds the item's position. A tap
 * dismisses the dialog and hands the theme at that position to ThemeManager.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import theme.ThemeManager;
import theme.Theme;

import com.prisario.gallery.module.theme.view.ColorCircleView;

import app.common.GallerySettings;

import theme.ThemeConfig;
import theme.ThemeSource;

import java.util.List;

import app.ids.LayoutRes;
import app.ids.ResourceIds;

import app.base.BaseDialog;

public class ColorThemeDialog extends BaseDialog {
    private final List colorList;
    /**
     * Item i shows entry i of colorList, so the list must hold at least nine themes or get(i)
     * throws while the view is built.
     */
    private final int[] itemIds = {ResourceIds.color_item_1, ResourceIds.color_item_2, ResourceIds.color_item_3, ResourceIds.color_item_4, ResourceIds.color_item_5, ResourceIds.color_item_6, ResourceIds.color_item_7, ResourceIds.color_item_8, ResourceIds.color_item_9};
    private final int currentIndex;

    public ColorThemeDialog(Context context) {
        super(context);
        this.colorList = ((ThemeSource) ThemeManager.getInstance().getThemeSource()).getThemes();
        this.currentIndex = GallerySettings.getInstance().getThemeColor();
    }

    @Override
    protected View createView() {
        View inflate = LayoutInflater.from(context).inflate(LayoutRes.dialog_color_theme, null);

        for (int i = 0; i < itemIds.length; i++) {
            View item = inflate.findViewById(itemIds[i]);
            View colorView = item.findViewById(ResourceIds.main_dialog_color_theme_item_color);
            ColorCircleView colorCircle = item.findViewById(ResourceIds.iv_color);
            ImageView selector = item.findViewById(ResourceIds.iv_selector);

            int colorValue = ((ThemeConfig) colorList.get(i)).getThemeColor();
            colorCircle.setColor(colorValue);
            // The stored setting is compared with the color value itself, not with the loop index
            // i.
            if (colorValue == currentIndex) {
                selector.setVisibility(View.VISIBLE);
            } else {
                selector.setVisibility(View.GONE);
            }

            colorView.setOnClickListener(new ColorClickListener(i));
        }
        return inflate;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    private class ColorClickListener implements View.OnClickListener {
        private final int position;

        ColorClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Any exception from dismiss is swallowed, so the theme change below still runs.
            try {
                ColorThemeDialog.this.dismiss();
            } catch (Exception ignored) {
            }
            ThemeManager.getInstance().setTheme((Theme) ColorThemeDialog.this.colorList.get(position));
        }
    }
}
