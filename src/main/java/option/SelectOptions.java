package option;

import android.view.View;

import app.callback.DialogCallback;

/**
 * What a screen tells the dialogs and file operations it starts about itself: whether it shows
 * its content immersive (navigation bar hidden). A screen whose bars hide (the viewer) passes
 * them, and counts as immersive while every one of them is hidden.
 */
public class SelectOptions implements DialogCallback {
    private final View[] bars;
    private final boolean immersive;
    private boolean animate = true;

    public SelectOptions(boolean immersive) {
        this.bars = new View[0];
        this.immersive = immersive;
    }

    public SelectOptions(View bar, boolean immersive) {
        this.bars = bar == null ? new View[0] : new View[]{bar};
        this.immersive = immersive;
    }

    public SelectOptions(View topBar, View bottomBar, boolean immersive) {
        this.bars = new View[]{topBar, bottomBar};
        this.immersive = immersive;
    }

    /** False when the caller's bars change without animation while the dialog is up. */
    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public boolean isAnimate() {
        return animate;
    }

    @Override
    public boolean isChecked() {
        if (immersive || bars.length == 0) {
            return immersive;
        }
        for (View bar : bars) {
            if (bar != null && bar.getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
