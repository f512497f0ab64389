/*
 * Offers five corner roundnesses for the canvas photo as labelled options of a canvas sub panel.
 * The option list reads the current corner from the FitView to mark its index, and a pick writes
 * the chosen fraction back.
 */
package app.editor.panel;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import media.album.photo.gallery.R;

/** The photo's shape on the canvas: square corners, rounder, up to round (half its shorter side). */
public class ShapePanel extends CanvasSubPanel {
    /**
     * Ordered from square to round; the label array built below keeps the same indices.
     */
    private static final float[] CORNERS = {0f, 0.05f, 0.1f, 0.25f, 0.5f};

    public ShapePanel(PhotoEditorActivity activity, final FitView fitView, BackgroundPanel backgroundPanel) {
        super(activity, fitView, backgroundPanel, activity.getString(R.string.e2c_shape));
        String[] labels = new String[CORNERS.length];
        for (int i = 0; i < CORNERS.length; i++) {
            // The fraction times 200, rounded: 0.05 shows 10%, 0.25 shows 50% and 0.5 shows 100%.
            labels[i] = Math.round(CORNERS[i] * 200) + "%";
        }
        setOptions(labels, () -> FramePanel.indexOf(CORNERS, fitView.getCorner()), i -> fitView.setCorner(CORNERS[i]));
    }
}
