/*
 * Lets the user pick on or off for a value held by a ToggleCallback, keeping the pending choice in
 * value until OK. createView labels the two rows according to mode, reads the starting state from
 * isChecked and marks it. Row taps only move the check marks. OK reports a changed value through
 * onChanged, and Cancel closes without reporting anything.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ids.LayoutRes;
import app.ids.ResourceIds;
import app.ids.StringRes;

import app.base.BaseDialog;

public class BooleanChoiceDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Pending choice, set from callback.isChecked() in createView and by row taps. It reaches the
     * callback only on OK.
     */
    private boolean value;
    private final ToggleCallback callback;
    private final int mode;
    private ImageView enabledIcon;
    private ImageView disabledIcon;

    public BooleanChoiceDialog(Context context, int mode, ToggleCallback callback) {
        super(context);
        this.mode = mode;
        this.callback = callback;
    }

    /**
     * Exactly one of the two icons is selected at a time, mirroring value.
     */
    private void updateSelection() {
        enabledIcon.setSelected(value);
        disabledIcon.setSelected(!value);
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(context).inflate(LayoutRes.dialogBooleanChoice, null);
        root.findViewById(ResourceIds.choiceOnItem).setOnClickListener(this);
        root.findViewById(ResourceIds.choiceOffItem).setOnClickListener(this);
        root.findViewById(ResourceIds.dialogOk).setOnClickListener(this);
        root.findViewById(ResourceIds.dialogCancel).setOnClickListener(this);

        enabledIcon = (ImageView) root.findViewById(ResourceIds.choiceOnCheck);
        disabledIcon = (ImageView) root.findViewById(ResourceIds.choiceOffCheck);

        TextView enabledText = (TextView) root.findViewById(ResourceIds.choiceOnText);
        TextView disabledText = (TextView) root.findViewById(ResourceIds.choiceOffText);
        
        // Mode 1 swaps in the alternate label for the on row, and mode 2 swaps it in for the off
        // row. Any other mode uses both plain labels.
        switch (mode) {
            case 1:
                enabledText.setText(context.getString(StringRes.choiceOnAlt));
                disabledText.setText(context.getString(StringRes.choiceOff));
                break;
            case 2:
                enabledText.setText(context.getString(StringRes.choiceOn));
                disabledText.setText(context.getString(StringRes.choiceOffAlt));
                break;
            default:
                enabledText.setText(context.getString(StringRes.choiceOn));
                disabledText.setText(context.getString(StringRes.choiceOff));
                break;
        }

        // This must run after the icons are found, since updateSelection dereferences them.
        value = callback.isChecked();
        updateSelection();
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.choiceOnItem) {
            value = true;
            updateSelection();
        } else if (id == ResourceIds.choiceOffItem) {
            value = false;
            updateSelection();
        } else if (id == ResourceIds.dialogOk) {
            // onChanged fires only when the choice differs from the callback's current state at OK
            // time. For example, if isChecked() is true and the user picks on, OK just closes.
            if (value != callback.isChecked()) {
                callback.onChanged(value);
            }
            dismiss();
        } else if (id == ResourceIds.dialogCancel) {
            dismiss();
        }
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}
