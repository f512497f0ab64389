package app.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.prisario.base.activity.BActivity;

import app.callback.DialogCallback;
import theme.ThemeManager;

/**
 * The app's plain dialogs. A subclass builds its content in createView, which runs once, on the
 * first show; the hooks below shape the window. A BActivity keeps track of its shown dialogs, so it
 * can close them when it is destroyed.
 */
public abstract class BaseDialog extends Dialog {
    protected final Context context;
    /** The view createView returned, null until the first show. */
    protected View rootView;
    protected DialogCallback[] callbacks;
    protected DialogCallback activeCallback;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected abstract View createView();

    /** Window gravity; the default centres the dialog. */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /** Window width in px: the shorter screen side less 16dp each side. */
    protected int getDialogWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) - Math.round(32 * metrics.density);
    }

    /** Tallest the window may grow, in px; 0 leaves it at its content's height. */
    protected int getMaxHeight() {
        return 0;
    }

    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getThemeConfig().getDialogBackground();
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected float getDialogElevation() {
        return 8 * context.getResources().getDisplayMetrics().density;
    }

    /** True keeps the status bar hidden while the dialog shows. */
    protected boolean isFullScreen() {
        return false;
    }

    /** True resizes the window for the soft keyboard. */
    protected boolean needsKeyboard() {
        return false;
    }

    protected boolean isCancelable() {
        return cancelable;
    }

    protected boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    @Override
    public void setCancelable(boolean flag) {
        cancelable = flag;
        super.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    /**
     * The first callback becomes the active one; an immersive one keeps the navigation bar
     * hidden. A null or empty array keeps the previous active callback.
     */
    public void setCallbacks(DialogCallback... callbacks) {
        this.callbacks = callbacks;
        if (callbacks != null && callbacks.length >= 1) {
            activeCallback = callbacks[0];
        }
        if (activeCallback != null && activeCallback.isChecked() && getWindow() != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = createView();
        setContentView(rootView);
        super.setCancelable(isCancelable());
        super.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(getBackgroundDrawable());
        window.setGravity(getGravity());
        window.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setDimAmount(getDimAmount());
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (needsKeyboard()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        int maxHeight = getMaxHeight();
        Window window = getWindow();
        if (maxHeight <= 0 || window == null) {
            return;
        }
        int width = getDialogWidth();
        rootView.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        window.setLayout(width, rootView.getMeasuredHeight() > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show() {
        super.show();
        if (context instanceof BActivity) {
            ((BActivity) context).addDialog(this);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (context instanceof BActivity) {
            ((BActivity) context).removeDialog(this);
        }
    }
}
