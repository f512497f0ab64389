package app.editor.multifit;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import callback.OnBackPressedListener;

/**
 * The multi-fit menu's layer for sub panels: a panel shown here covers the menu, and the next back
 * of the screen (or a panel's own back/confirm, which press back) tells the panel and takes it off.
 */
public class MenuGroup implements PanelHost {
    private final ViewGroup layout;
    private Object panel;
    private View panelView;
    private OnBackPressedCallback backCallback;

    public MenuGroup(ViewGroup layout) {
        this.layout = layout;
    }

    @Override
    public void showPanel(Object panel, View view) {
        if (panelView != null) {
            close();
        }
        this.panel = panel;
        this.panelView = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setVisibility(View.VISIBLE);
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                close();
            }
        };
        ((AppCompatActivity) layout.getContext()).getOnBackPressedDispatcher().addCallback(backCallback);
    }

    /** Tells the shown panel it is left and takes it off. */
    public void close() {
        Object closing = panel;
        layout.removeView(panelView);
        layout.setVisibility(View.GONE);
        panel = null;
        panelView = null;
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (closing instanceof OnBackPressedListener) {
            ((OnBackPressedListener) closing).onBackPressed();
        }
    }

    /** The menu itself is usable: no sub panel covers it. */
    public boolean isEnabled() {
        return panelView == null;
    }
}
