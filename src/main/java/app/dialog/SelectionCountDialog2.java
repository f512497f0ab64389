/*
 * Asks the user to confirm an action on a counted set of items, showing a message built from count
 * and label. A check box switches the message to a second wording. Confirm dismisses first and
 * then reports whether the box is checked; cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.base.BaseDialog;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

public class SelectionCountDialog2 extends BaseDialog {
    private final int count;
    private final String label;
    private final SelectionListener listener;

    public SelectionCountDialog2(Context context, int count, String label, SelectionListener listener) {
        super(context);
        this.count = count;
        this.label = label;
        this.listener = listener;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.selectionCountDialog, null);
        TextView labelView = (TextView) view.findViewById(ResourceIds.countMessage);
        ((TextView) view.findViewById(ResourceIds.selectionTitle)).setText(context.getString(StringRes.selectionTitle));
        // count above 1 picks the plural string; 1, 0 or a negative count takes the singular. With
        // count 3, countMessagePlural is formatted with 3 and the label.
        labelView.setText(context.getString(count > 1 ? StringRes.countMessagePlural : StringRes.countMessageSingular, count, label));
        ColorImageView checkBox = view.findViewById(ResourceIds.selectionCheck);
        checkBox.setHighlighted(false);

        // toggling the check box switches between the two message variants
        checkBox.setOnClickListener(v -> {
            // selected is the state before this tap, so the new state is its inverse, and the
            // highlight follows it.
            boolean selected = checkBox.isSelected();
            checkBox.setSelected(!selected);
            checkBox.setHighlighted(!selected);
            if (!selected) {
                labelView.setText(context.getString(count > 1 ? StringRes.countCheckedMessagePlural : StringRes.countCheckedMessageSingular, count, label));
            } else {
                labelView.setText(context.getString(count > 1 ? StringRes.countMessagePlural : StringRes.countMessageSingular, count, label));
            }

        });

        view.findViewById(ResourceIds.positiveButton).setOnClickListener(v -> {
            dismiss();

            if (listener != null) {
                // Reads the check box state at the moment of the click, after the dialog is
                // dismissed.
                listener.onSelectionChanged(checkBox.isSelected());
            }

        });

        view.findViewById(ResourceIds.negativeButton).setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean removeCompletely);
    }
}
