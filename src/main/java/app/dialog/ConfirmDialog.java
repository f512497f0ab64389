/*
 * Confirm/cancel dialog: the positive button closes the dialog and then runs the given listener,
 * and the negative button only closes it.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

public class ConfirmDialog extends BaseDialog {

    private final View.OnClickListener listener;

    public ConfirmDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogConfirm, null);
        // Dismisses before calling the listener, so the listener runs after the dialog is closed;
        // a null listener is skipped.
        view.findViewById(ResourceIds.dialogPositive).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        view.findViewById(ResourceIds.dialogNegative).setOnClickListener(v -> dismiss());
        return view;
    }

}
