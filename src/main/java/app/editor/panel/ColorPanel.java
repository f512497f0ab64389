/*
 * Offers the shared palette as solid colour backgrounds for the canvas tool. A tap paints the
 * FitView and marks the colour entry (-7) of the background panel. The list is then redrawn.
 */
package app.editor.panel;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import app.ids.StringRes;
import palette.ColorAdapter;
import palette.ColorProvider;

/** Solid colour backgrounds; a choice selects the colour entry (-7) of the background panel. */
public class ColorPanel extends CanvasSubPanel {
    public ColorPanel(PhotoEditorActivity activity, final FitView fitView, final BackgroundPanel backgroundPanel) {
        super(activity, fitView, backgroundPanel, activity.getString(StringRes.menuColor));
        list.setAdapter(new ColorAdapter(activity, ColorProvider.getInstance(activity).getColors(), new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelect(int index, int color) {
                // The colour is painted before entry -7 is marked and before the list is redrawn.
                fitView.setBackgroundColor(color, false);
                backgroundPanel.setSelectedIndex(-7);
                refresh();
            }

            @Override
            public int getSelectedColor() {
                // Returns 0 while a bitmap is the background, and otherwise returns whatever
                // getDownloadIndex holds.
                return fitView.isBitmapBackground() ? 0 : fitView.getDownloadIndex();
            }
        }));
    }
}
