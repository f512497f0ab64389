/*
 * Dialog for renaming a draft. The DraftEntity given to newInstance travels in the fragment
 * arguments, and its current name prefills the field with the cursor at the end. Confirming hands
 * the typed name to the listener and closes. Confirm does nothing unless a listener is set and the
 * name is not blank after trimming.
 */
package app.dialog2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.prisario.base.activity.BaseDialog;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.model.draft.DraftEntity;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import util.DensityUtils;
import app.util.DrawableUtils;
import util.KeyboardUtils;

public class DraftNameDialog extends BaseDialog<BaseActivity> implements View.OnClickListener {
    private DraftNameListener listener;
    private EditText nameEdit;
    private DraftEntity draft;

    @Override
    protected Drawable getBackgroundDrawable() {
        return DrawableUtils.roundedBackground(DensityUtils.dp2px(activity, 14.0f), -1);
    }

    @Override
    protected void setupWindowAttributes(WindowManager.LayoutParams layoutParams) {
        super.setupWindowAttributes(layoutParams);
        // This runs after the base setup, so this offset of minus 32 dp in pixels overrides any y
        // the base class set.
        layoutParams.y = -DensityUtils.dp2px(activity, 32.0f);
    }

    public void setListener(DraftNameListener renameListener) {
        this.listener = renameListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.btnCancel) {
            dismiss();
        } else if (id == ResourceIds.btnConfirm && listener != null && !TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            listener.onNameConfirmed(nameEdit.getText().toString());
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            // Reads the same key that newInstance writes.
            draft = getArguments().getParcelable("key_draft_entity");
        }
        View inflate = LayoutInflater.from(getContext()).inflate(ResourceIdsGroupOne.dialogDraftName, null);
        nameEdit = (EditText) inflate.findViewById(ResourceIds.editName);
        inflate.findViewById(ResourceIds.btnCancel).setOnClickListener(this);
        inflate.findViewById(ResourceIds.btnConfirm).setOnClickListener(this);
        nameEdit.setText(draft.getName());
        nameEdit.setSelection(draft.getName().length());
        // The keyboard is requested 400 ms later rather than at once, after the field is shown in
        // the dialog.
        nameEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyboardUtils.showKeyboard(nameEdit, activity);
            }
        }, 400);
        return inflate;
    }

    /**
     * Passing the draft through the arguments bundle keeps it across fragment re-creation.
     */
    public static DraftNameDialog newInstance(DraftEntity draft) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_draft_entity", draft);
        DraftNameDialog fragment = new DraftNameDialog();
        fragment.setArguments(arguments);
        return fragment;
    }


    public interface DraftNameListener {
        void onNameConfirmed(String str);
    }
}
