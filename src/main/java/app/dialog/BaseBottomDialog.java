package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prisario.base.activity.BActivity;

/**
 * Bottom sheet dialogs of the editor, hosted by a T. A subclass builds its content in
 * onCreateContentView; the hooks below shape the sheet each time it starts.
 */
public abstract class BaseBottomDialog<T extends BActivity> extends BottomSheetDialogFragment {
    protected T activity;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (T) context;
    }

    /** Drawn behind the content; null keeps the sheet's own background. */
    protected Drawable getBackgroundDrawable() {
        return null;
    }

    /** Window width in px, or a LayoutParams constant. */
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    /** True opens the sheet fully expanded and skips the collapsed state. */
    public boolean isExpanded() {
        return false;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = getDialogWidth();
            params.softInputMode = getSoftInputMode();
            window.setAttributes(params);
        }
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            Drawable background = getBackgroundDrawable();
            if (background != null) {
                sheet.setBackground(background);
            }
            if (isExpanded() && dialog instanceof BottomSheetDialog) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }
}
