/*
 * Shows a confirm dialog with OK and cancel buttons; both buttons close the dialog, and only OK
 * reaches the caller's listener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import media.album.photo.gallery.R;
import app.base.BaseDialog;

public class ConfirmDialog3 extends BaseDialog {

    private final View.OnClickListener listener;

    public ConfirmDialog3(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);

        TextView buttonPositive = (TextView) view.findViewById(R.id.message_dialog_ok);
        TextView buttonNegative = (TextView) view.findViewById(R.id.message_dialog_cancel);

        // Dismisses before calling the listener, so the listener runs while the dialog is already
        // closing and receives the OK button as its view; a null listener only closes.
        buttonPositive.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        buttonNegative.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}
