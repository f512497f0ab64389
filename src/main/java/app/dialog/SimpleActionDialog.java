/*
 * Shows a one-button dialog with a 0.7 dim amount; tapping the button dismisses it and then passes
 * the clicked view to the listener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

public class SimpleActionDialog extends BaseDialog {
    private final View.OnClickListener listener;

    public SimpleActionDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.simpleActionDialog, null);
        view.findViewById(ResourceIds.positiveButton).setOnClickListener(v -> {
            dismiss();
            // Not null-checked, so the listener must be non-null or the tap throws.
            listener.onClick(v);
        });
        return view;
    }

    @Override
    protected float getDimAmount() {
        return 0.7F;
    }
}
