package operation;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import menu.BaseMenuPanel;

/**
 * Shows one panel at a time at the bottom of an editor screen, over its content. Showing another
 * panel closes the open one first; showing the open one again refreshes it.
 */
public class OperationManager {
    private final Activity activity;
    private final OperationCallback callback;
    private BaseMenuPanel current;

    public OperationManager(Activity activity, OperationCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show(BaseMenuPanel panel) {
        if (current == panel) {
            panel.onShow();
            return;
        }
        dismiss();
        current = panel;
        View view = panel.getRootView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                panel.getPanelHeight(), Gravity.BOTTOM);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
        panel.onShow();
        callback.onOperationStart(panel);
    }

    /** Closes the open panel, if any. */
    public void dismiss() {
        BaseMenuPanel panel = current;
        if (panel == null) {
            return;
        }
        current = null;
        View view = panel.getRootView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        panel.onHide();
        callback.onOperationEnd(panel);
    }

    public boolean isShowing(BaseMenuPanel panel) {
        return panel != null && current == panel;
    }

    /** True while a panel is open. */
    public boolean isOperating() {
        return current != null;
    }
}
