/*
 * Offers the shared palette as plain colour backgrounds for the multi-fit screen, registered under
 * entry -7 of BgPanel; a tap stores the colour in the configure object and reports it through
 * onApplied.
 */
package app.editor.multifit;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import app.ids.StringRes;
import palette.ColorAdapter;
import palette.ColorProvider;

/** Plain colour backgrounds (entry -7 of BgPanel). */
public class ColorPanel extends BgSubPanel {
    public ColorPanel(MultiFitActivity activity, MultiFitConfigure configure, BgPanel bgPanel) {
        super(activity, configure, bgPanel, -7, activity.getString(StringRes.menuColor));
        list.setAdapter(new ColorAdapter(activity, ColorProvider.getInstance(activity).getColors(), new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelect(int index, int color) {
                // Writes the colour into the configure object before onApplied runs, so the chosen
                // colour is already stored when onApplied runs.
                configure.setColorBg(color, true);
                onApplied();
            }

            @Override
            public int getSelectedColor() {
                // Reports 0 instead of the stored background colour whenever no plain colour is
                // picked.
                return configure.isColorPicked() ? configure.getBgColor() : 0;
            }
        }));
    }
}
