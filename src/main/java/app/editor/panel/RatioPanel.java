package app.editor.panel;

import android.view.View;
import android.widget.FrameLayout;

/**
 * The canvas tool's place for a sub panel (a background's colours, frame, shape, group, blur, the
 * blend adjuster): one shows at a time over the tool's panels in the container, and the top bar
 * (close, save) hides while it shows. Back, or the sub panel's own buttons, take it off.
 */
public class RatioPanel {
    protected final FrameLayout container;
    private final View topBar;
    private View shown;

    public RatioPanel(FrameLayout container, View topBar) {
        this.container = container;
        this.topBar = topBar;
    }

    public void show(View view) {
        close();
        shown = view;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
        if (topBar != null) {
            topBar.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShowing(View view) {
        return shown == view;
    }

    /** Takes the shown sub panel off; false when none shows. */
    public boolean close() {
        if (shown == null) {
            return false;
        }
        container.removeView(shown);
        shown = null;
        container.setVisibility(View.GONE);
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }
        return true;
    }

    public boolean handleBack() {
        return close();
    }
}
