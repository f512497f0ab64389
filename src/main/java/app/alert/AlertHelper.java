/*
 * Builds a plain Dialog from the public fields of a Builder. create inflates the layout and fills
 * its title, dividers, content and buttons, then sets the cancel rules and the window's background
 * and width; show runs create and then Dialog.show. Each button goes through bindButton, which
 * either hides it or wires its click. create only reads the Builder and never changes it.
 */
package app.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import media.album.photo.gallery.R;

/**
 * Alerts described by a Builder: a title, a message or a custom content view, and up to three
 * buttons, each shown only when it has a text. A button click runs its listener, then closes the
 * alert. A custom layoutId must hold the ids of layout alert_helper.
 */
public final class AlertHelper {

    private AlertHelper() {
    }

    public static class Builder {
        public final Activity activity;
        /**
         * create looks up every alert_ id with findViewById and uses the result without a null
         * check, so a layout missing one of them fails with a NullPointerException.
         */
        public int layoutId = R.layout.alert_helper;
        public String title;
        public int titleColor = Color.BLACK;
        /** In px; 0 keeps the layout's size. */
        public float titleTextSize;
        public Typeface titleTypeface;
        public String message;
        public int messageColor = Color.DKGRAY;
        /** Replaces the message when set. */
        public View contentView;
        /** Padding around the message or content view, in px. */
        public int contentPadding;
        public Drawable backgroundDrawable;
        public int backgroundColor = Color.WHITE;
        /** Paints the background (the drawable's shape, when there is one) in backgroundColor. */
        public boolean useBackgroundColor = true;
        public boolean showDivider;
        public boolean showButtonDivider;
        public boolean cancelable;
        public boolean canceledOnTouchOutside;
        public String positiveText;
        public String negativeText;
        public String neutralText;
        public int positiveTextColor = Color.BLACK;
        public int negativeTextColor = Color.BLACK;
        public int neutralTextColor = Color.BLACK;
        public Drawable positiveButtonBackground;
        public Drawable negativeButtonBackground;
        public Drawable neutralButtonBackground;
        /** 1 shares the button row equally between the buttons; 0 lines them up at the end. */
        public int buttonMode;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;

        /**
         * The constructor is private, so builders come from of, which fills in the defaults that
         * depend on the activity.
         */
        private Builder(Activity activity) {
            this.activity = activity;
        }

        /** A builder with OK and Cancel buttons, closed by Back and outside touches when cancelable. */
        public static Builder of(Activity activity, boolean cancelable) {
            Builder builder = new Builder(activity);
            builder.cancelable = cancelable;
            builder.canceledOnTouchOutside = cancelable;
            builder.positiveText = activity.getString(android.R.string.ok);
            builder.negativeText = activity.getString(android.R.string.cancel);
            // This is 24dp in px. For example, density 3 gives 72 px on every side.
            builder.contentPadding = Math.round(24 * activity.getResources().getDisplayMetrics().density);
            return builder;
        }
    }

    public static Dialog create(Activity activity, Builder builder) {
        Dialog dialog = new Dialog(activity);
        // This has to be requested before setContentView, further down; the layout's alert_title
        // takes the place of the system title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a null parent the root's own layout params are dropped; the window size is set by
        // setLayout further down.
        View root = activity.getLayoutInflater().inflate(builder.layoutId, null);

        TextView title = root.findViewById(R.id.alert_title);
        // Only a null title hides the view; an empty string keeps an empty title showing.
        title.setVisibility(builder.title == null ? View.GONE : View.VISIBLE);
        title.setText(builder.title);
        title.setTextColor(builder.titleColor);
        // Sizes of 0 or less keep the layout's text size, and any positive value is taken in px,
        // not sp.
        if (builder.titleTextSize > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.titleTextSize);
        }
        if (builder.titleTypeface != null) {
            title.setTypeface(builder.titleTypeface);
        }
        root.findViewById(R.id.alert_title_divider).setVisibility(builder.showDivider ? View.VISIBLE : View.GONE);

        FrameLayout content = root.findViewById(R.id.alert_content);
        content.setPadding(builder.contentPadding, builder.contentPadding, builder.contentPadding, builder.contentPadding);
        TextView message = root.findViewById(R.id.alert_message);
        // A contentView replaces every child of alert_content, alert_message included. In that
        // case message and messageColor are ignored.
        if (builder.contentView != null) {
            content.removeAllViews();
            content.addView(builder.contentView);
        } else {
            message.setText(builder.message);
            message.setTextColor(builder.messageColor);
        }
        root.findViewById(R.id.alert_button_divider).setVisibility(builder.showButtonDivider ? View.VISIBLE : View.GONE);

        bindButton(dialog, builder, root.findViewById(R.id.alert_positive), builder.positiveText, builder.positiveTextColor,
                builder.positiveButtonBackground, builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(dialog, builder, root.findViewById(R.id.alert_negative), builder.negativeText, builder.negativeTextColor,
                builder.negativeButtonBackground, builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        bindButton(dialog, builder, root.findViewById(R.id.alert_neutral), builder.neutralText, builder.neutralTextColor,
                builder.neutralButtonBackground, builder.neutralListener, DialogInterface.BUTTON_NEUTRAL);

        dialog.setContentView(root);
        dialog.setCancelable(builder.cancelable);
        // Outside touches close the dialog only when cancelable is also true, so
        // canceledOnTouchOutside alone does nothing.
        dialog.setCanceledOnTouchOutside(builder.cancelable && builder.canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            Drawable background = builder.backgroundDrawable;
            // With useBackgroundColor and no drawable, the window gets a plain ColorDrawable. A
            // drawable is mutated first, so the SRC_IN filter tints only this copy and keeps its
            // shape and alpha. Without useBackgroundColor the drawable is used as it is, and with
            // no drawable the window falls back to white.
            if (builder.useBackgroundColor) {
                if (background == null) {
                    background = new ColorDrawable(builder.backgroundColor);
                } else {
                    background = background.mutate();
                    background.setColorFilter(builder.backgroundColor, PorterDuff.Mode.SRC_IN);
                }
            }
            window.setBackgroundDrawable(background == null ? new ColorDrawable(Color.WHITE) : background);
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // The width is the shorter screen side less 48dp. For example, 1080x2400 px at density
            // 2.75 gives 1080 − 132 = 948 px; the height wraps the content.
            window.setLayout(Math.min(metrics.widthPixels, metrics.heightPixels) - Math.round(48 * metrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    public static Dialog show(Activity activity, Builder builder) {
        Dialog dialog = create(activity, builder);
        dialog.show();
        return dialog;
    }

    private static void bindButton(Dialog dialog, Builder builder, TextView button, String text, int textColor,
                                   Drawable background, DialogInterface.OnClickListener listener, int which) {
        // A null text removes the button from the row with GONE, and its listener is never set.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setTextColor(textColor);
        if (background != null) {
            button.setBackground(background);
        }
        // Each shown button gets width 0 and weight 1 and keeps its layout height, so the buttons
        // share the row equally. The weight only works while the button row is a LinearLayout.
        if (builder.buttonMode == 1) {
            button.setLayoutParams(new LinearLayout.LayoutParams(0, button.getLayoutParams().height, 1f));
        }
        // The listener gets the dialog and the button's DialogInterface constant, and dismiss runs
        // after it every time, so a listener cannot keep the alert open.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog, which);
            }
            dialog.dismiss();
        });
    }
}
