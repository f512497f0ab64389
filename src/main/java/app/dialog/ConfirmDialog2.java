/*
 * A confirmation dialog with a fixed title, message and confirm label. Confirm dismisses the
 * dialog and then calls the optional listener, and the negative button only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import app.base.BaseDialog;

public class ConfirmDialog2 extends BaseDialog {
    private final View.OnClickListener clickListener;

    public ConfirmDialog2(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogConfirmMessage, null);
        ((TextView) view.findViewById(ResourceIds.titleText)).setText(StringRes.confirmLabel);
        ((TextView) view.findViewById(ResourceIds.messageText)).setText(context.getString(StringRes.confirmMessage));
        TextView confirmBtn = view.findViewById(ResourceIds.positiveButton);
        // The same string resource serves as the title and the confirm button's text.
        confirmBtn.setText(StringRes.confirmLabel);
        // The dismiss call comes first, and a null listener makes confirm behave like cancel.
        confirmBtn.setOnClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        // Cancel never calls the listener.
        view.findViewById(ResourceIds.negativeButton).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}
