/*
 * Shows a title, a message and positive and negative buttons. The positive button closes the
 * dialog and then runs the optional listener; the negative one only closes.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

public class MessageDialog extends BaseDialog {

    private final String message;
    private final boolean hideCancel;
    private final View.OnClickListener listener;
    private final String title;

    public MessageDialog(Context context, String title, String message, boolean hideNegative, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.hideCancel = hideNegative;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogMessage, null);
        // Title and message are set only when non-empty, so a null or empty value leaves the text
        // that the layout already has.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(ResourceIds.messageTitle)).setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(ResourceIds.messageContent)).setText(message);
        }
        TextView positive = view.findViewById(ResourceIds.dialogPositive);
        TextView negative = view.findViewById(ResourceIds.dialogNegative);
        // hideCancel, from the hideNegative argument, removes the negative button with GONE and
        // leaves only the positive one.
        if (hideCancel) {
            negative.setVisibility(View.GONE);
        }
        positive.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        negative.setOnClickListener(v -> dismiss());
        return view;
    }
}
