package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prisario.base.activity.BActivity;

import app.callback.DialogCallback;
import theme.ThemeManager;

/**
 * The app's bottom sheets. A subclass builds its content in onCreateContentView (behavior is
 * already set then) and may place the sheet in updatePeekHeight, which runs on every start. The
 * host BActivity keeps track of the sheet while it shows.
 */
public abstract class BaseSheet extends BottomSheetDialogFragment {
    protected BActivity activity;
    protected BottomSheetBehavior behavior;
    protected DialogCallback activeCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        behavior = dialog.getBehavior();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getThemeConfig().getDialogBackground();
    }

    /** The default opens the sheet fully and closes it in one drag down. */
    protected void updatePeekHeight(BottomSheetBehavior behavior, boolean landscape, boolean fullscreen) {
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /** The first callback becomes the active one; an immersive one keeps the navigation bar hidden. */
    public void setCallbacks(DialogCallback... callbacks) {
        if (callbacks != null && callbacks.length >= 1) {
            activeCallback = callbacks[0];
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackground(getBackgroundDrawable());
        }
        if (activeCallback != null && activeCallback.isChecked() && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        updatePeekHeight(behavior, landscape, fullscreen);
        activity.addSheet(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (activity != null) {
            activity.removeSheet(this);
        }
    }

    /** Also closes the sheet after the host saved its state (e.g. from the host's onDestroy). */
    @Override
    public void dismiss() {
        if (isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }
}
