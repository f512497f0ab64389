/*
 * Shows a dialog with two actions and forwards each tap to an ActionCallback. The callback's
 * boolean return decides whether the dialog closes. createView inflates the layout and routes both
 * items' clicks to onClick. Under a dark theme it also turns off coloring on the two button
 * layouts.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import theme.ThemeManager;

import app.callback.ActionCallback;

import com.prisario.gallery.module.theme.view.ColorLinearLayout;

import app.ids.LayoutRes;
import app.ids.ResourceIds;

import app.base.BaseDialog;

public class ActionChoiceDialog extends BaseDialog implements View.OnClickListener {
    private final ActionCallback callback;

    public ActionChoiceDialog(Context context, ActionCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(context).inflate(LayoutRes.dialogActionChoice, null);
        root.findViewById(ResourceIds.secondActionItem).setOnClickListener(this);
        root.findViewById(ResourceIds.firstActionItem).setOnClickListener(this);

        ColorLinearLayout secondButton = (ColorLinearLayout) root.findViewById(ResourceIds.secondActionLayout);
        ColorLinearLayout firstButton = (ColorLinearLayout) root.findViewById(ResourceIds.firstActionLayout);

        // Under a dark theme, coloring is switched off on both button layouts. In a light theme
        // they keep whatever the layout sets.
        if (ThemeManager.getInstance().getTheme().isDark()) {
            secondButton.setColorEnabled(false);
            firstButton.setColorEnabled(false);
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        // With no callback, taps do nothing and the dialog stays open.
        if (callback == null) {
            return;
        }
        boolean dismiss;
        // Any clicked view other than the first item is treated as the second action.
        if (v.getId() == ResourceIds.firstActionItem) {
            dismiss = callback.firstAction();
        } else {
            dismiss = callback.secondAction();
        }
        // The callback returns true to close the dialog, while false keeps it open after the
        // action ran.
        if (dismiss) {
            dismiss();
        }
    }

    @Override
    protected int getGravity() {
        return 81;
    }
}
