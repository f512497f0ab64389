package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import theme.ThemeManager;

/**
 * Dialog fragments of the editor and the player, hosted by a T. A subclass builds its content in
 * onCreateView; the hooks below shape the window each time the dialog starts.
 */
public abstract class BaseDialog<T extends BActivity> extends DialogFragment {
    protected T activity;
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (T) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                BaseDialog.this.onBackPressed();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return dialog;
    }

    /** The window colour behind the content; the theme's dialog colour by default. */
    public int getBackgroundColor() {
        return ThemeManager.getInstance().getThemeConfig().getDialogBackgroundColor();
    }

    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(getBackgroundColor());
    }

    /** Window width in px for this configuration: the shorter screen side less 24dp each side. */
    protected int getWindowWidth(Configuration newConfig) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) - Math.round(48 * metrics.density);
    }

    protected int getWindowHeight(Configuration newConfig) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    /** True lets Back close the dialog. */
    protected boolean isBackCancelable() {
        return true;
    }

    /** True keeps the status bar hidden while the dialog shows. */
    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isDimAmountEnabled() {
        return true;
    }

    /** Last look at the window attributes before they apply; the centre gravity is set already. */
    protected void setupWindowAttributes(WindowManager.LayoutParams layoutParams) {
        Configuration configuration = getResources().getConfiguration();
        layoutParams.width = getWindowWidth(configuration);
        layoutParams.height = getWindowHeight(configuration);
        layoutParams.softInputMode = getSoftInputMode();
        if (isFullScreen()) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (!isDimAmountEnabled()) {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
    }

    public void onBackPressed() {
        if (isBackCancelable()) {
            dismiss();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /** Runs once the dialog closed; tells the dismiss listener. */
    public void onDismissed() {
        if (dismissListener != null) {
            dismissListener.onDismiss(getDialog());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(getBackgroundDrawable());
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        setupWindowAttributes(layoutParams);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onDismissed();
    }
}
