/*
 * Offers five fixed frame widths as text cells, each a fraction of the photo size shown as a
 * percentage. A tap sets the FitView's inset, and the cell whose value exactly equals the current
 * inset is marked.
 */
package app.editor.panel;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import app.ids.StringRes;

/** The background's frame: how wide the background shows around the photo (its inset). */
public class FramePanel extends CanvasSubPanel {
    private static final float[] INSETS = {0f, 0.03f, 0.06f, 0.1f, 0.15f};

    public FramePanel(PhotoEditorActivity activity, final FitView fitView, BackgroundPanel backgroundPanel) {
        super(activity, fitView, backgroundPanel, activity.getString(StringRes.menuFrame));
        String[] labels = new String[INSETS.length];
        for (int i = 0; i < INSETS.length; i++) {
            // For example, 0.03f times 100 rounds to 3, which gives the label "3%".
            labels[i] = Math.round(INSETS[i] * 100) + "%";
        }
        // An inset set elsewhere to a value not in the table gives -1, so no cell is marked.
        setOptions(labels, () -> indexOf(INSETS, fitView.getInset()), i -> fitView.setInset(INSETS[i]));
    }

    /**
     * Returns the first index whose value is exactly equal, or -1 when none is.
     */
    static int indexOf(float[] values, float value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
