/*
 * Shows a fixed message with confirm and cancel buttons; confirm dismisses the dialog and then
 * forwards the click to the listener given at construction, while cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import res.Ids;
import res.Layouts;
import res.Strings;

import app.base.BaseDialog;

public class MessageDialog2 extends BaseDialog {
    private final View.OnClickListener clickListener;

    public MessageDialog2(Context context, View.OnClickListener listener) {
        super(context);
        this.clickListener = listener;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(Layouts.dialog_message, null);
        ((TextView) view.findViewById(Ids.message_text)).setText(context.getString(Strings.dialog_message));
        // Dismissal comes first, so the listener runs after the dialog is gone; a null listener
        // makes confirm behave like cancel.
        view.findViewById(Ids.message_confirm).setOnClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        view.findViewById(Ids.message_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

}
