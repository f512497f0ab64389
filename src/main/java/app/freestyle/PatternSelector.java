/*
 * Offers the palette as solid colour backgrounds. A tap applies the colour to the parent view,
 * marks the colour entry of the menu and refreshes the list.
 */
package app.freestyle;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import app.ids.StringRes;
import palette.ColorAdapter;
import palette.ColorProvider;

/** Solid colour backgrounds from the palette; a choice selects the colour entry (-7) of the menu. */
public class PatternSelector extends BackgroundSelector {
    public PatternSelector(FreestyleActivity activity, final FreestyleParentView parentView, final FreestyleBackgroundPanel panel) {
        super(activity, parentView, panel, activity.getString(StringRes.menuColor));
        list.setAdapter(new ColorAdapter(activity, ColorProvider.getInstance(activity).getColors(), new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelect(int index, int color) {
                parentView.applyBackgroundColor(color, false);
                panel.setSelectedType(-7);
                refresh();
            }

            @Override
            public int getSelectedColor() {
                // Any bitmap background (gradient, photo or texture) reports 0, so a solid colour
                // is highlighted only while no bitmap is set.
                return parentView.isBitmapBackground() ? 0 : parentView.getBackgroundColor();
            }
        }));
    }
}
