/*
 * Shows a message dialog with a title and message from the caller. OK closes the dialog and then
 * calls the listener; cancel only closes and can be hidden. Both constructors fill the final
 * fields that createView reads.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import media.album.photo.gallery.R;
import app.base.BaseDialog;

public class MessageDialog4 extends BaseDialog {

    private final View.OnClickListener listener;
    private final String title;
    private final String message;
    private final boolean hideNegative;

    /**
     * Keeps the cancel button visible.
     */
    public MessageDialog4(Context context, String title, String message, View.OnClickListener listener) {
        this(context, title, message, false, listener);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.message_dialog, null);
        // A null or empty title or message leaves the text the layout already holds.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.message_dialog_title)).setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(R.id.message_dialog_message)).setText(message);
        }

        TextView buttonPositive = (TextView) view.findViewById(R.id.message_dialog_ok);
        TextView buttonNegative = (TextView) view.findViewById(R.id.message_dialog_cancel);
        // With hideNegative set, OK is the only button left.
        if (hideNegative) {
            buttonNegative.setVisibility(View.GONE);
        }

        // Dismisses first, then passes the OK view to the listener; a null listener only closes.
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

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    public MessageDialog4(Context context, String title, String message, boolean hideNegative, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.hideNegative = hideNegative;
    }
}
