package app.editor.multifit;

import android.view.View;

/** Where a background sub panel shows itself (over the multi-fit menu) until back closes it. */
public interface PanelHost {
    void showPanel(Object panel, View view);
}
