/*
 * Shows one of two fixed sets of background, title and message, chosen by the checked flag given
 * at construction. Either button dismisses the dialog; only the positive one also calls the
 * optional listener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

public class ToggleChoiceDialog extends BaseDialog {
    private final boolean checked;
    private final View.OnClickListener clickListener;

    public ToggleChoiceDialog(Context context, boolean checked, View.OnClickListener clickListener) {
        super(context);
        this.checked = checked;
        this.clickListener = clickListener;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.toggleChoiceDialog, null);
        View backgroundView = view.findViewById(ResourceIds.toggleBackground);
        TextView titleView = (TextView) view.findViewById(ResourceIds.toggleTitle);
        TextView messageView = (TextView) view.findViewById(ResourceIds.toggleMessage);

        // The flag is final, so the wording is fixed for the life of this dialog.
        if (checked) {
            backgroundView.setBackgroundResource(DrawableIds.toggleOnBackground);
            titleView.setText(context.getString(StringRes.toggleOnTitle));
            messageView.setText(context.getString(StringRes.toggleOnMessage));
        } else {
            backgroundView.setBackgroundResource(DrawableIds.toggleOffBackground);
            titleView.setText(context.getString(StringRes.toggleOffTitle));
            messageView.setText(context.getString(StringRes.toggleOffMessage));
        }

        view.findViewById(ResourceIds.positiveButton).setOnClickListener(v -> {
            // Dismisses before calling the listener, and a null listener is skipped.
            dismiss();

            if (clickListener != null) {
                clickListener.onClick(v);
            }

        });

        view.findViewById(ResourceIds.negativeButton).setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}
