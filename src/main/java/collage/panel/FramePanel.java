package collage.panel;

import app.editor.multifit.EffectPanel;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;

/**
 * The effect page of the grid collage's filter menu: the adjustments (brightness, contrast, ...)
 * of every photo, one at a time on a slider (two-sided ones from -100 to 100); a drag's end
 * redraws the collage through them.
 */
public class FramePanel extends EffectPanel {

    public FramePanel(CollageActivity activity, CollageView collageView) {
        super(activity, collageView::getEffects, collageView::refreshEffects);
    }

    public void setSeekBarVisible(boolean visible) {
        updateVisibility(visible);
    }
}
