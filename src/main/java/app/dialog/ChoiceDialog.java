/*
 * Offers two options in a dialog, reports the picked one to a ChoiceCallback as the number 2 or 1,
 * and then closes; both option views share this class's onClick.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;

import app.callback.ChoiceCallback;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

public class ChoiceDialog extends BaseDialog implements View.OnClickListener {

    private final ChoiceCallback callback;

    public ChoiceDialog(Context context, ChoiceCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogChoice, null);
        view.findViewById(ResourceIds.choiceOption2).setOnClickListener(this);
        view.findViewById(ResourceIds.choiceOption1).setOnClickListener(this);
        return view;
    }

    /**
     * The first option view maps to 1 and the second to 2. The dialog closes on every click, even
     * when there is no callback.
     */
    @Override
    public void onClick(View view) {
        if (callback != null) {
            if (view.getId() == ResourceIds.choiceOption2) {
                callback.onChoice(2);
            } else if (view.getId() == ResourceIds.choiceOption1) {
                callback.onChoice(1);
            }
        }
        dismiss();
    }

    @Override
    protected int getGravity() {
        return 88;
    }

}
