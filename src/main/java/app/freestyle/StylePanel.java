package app.freestyle;

import android.view.View;
import android.view.ViewGroup;

/** The place over the background menu where one of its choices (a BackgroundSelector) shows. */
public class StylePanel {
    private final ViewGroup container;

    public StylePanel(ViewGroup container) {
        this.container = container;
    }

    public void show(View view) {
        container.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    public boolean isShowing(View view) {
        return view.getParent() == container;
    }

    /** Takes off the choice shown; true when none was shown (the menu itself may close). */
    public boolean hide() {
        boolean none = container.getChildCount() == 0;
        container.removeAllViews();
        return none;
    }
}
