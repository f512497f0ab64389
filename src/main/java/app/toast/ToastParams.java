/*
 * Holds one toast's settings, with setters that return this for chaining; Toaster reads the
 * package-private fields directly. style starts as a default ToastStyle. position stays null
 * unless set, and then Toaster leaves the toast's placement unchanged.
 */
package app.toast;

import android.content.Context;

/** One toast to show: its text, length, look and place. */
public class ToastParams {
    final Context context;
    CharSequence text;
    int duration;
    ToastStyle style = new ToastStyle();
    ToastPosition position;

    public ToastParams(Context context) {
        this.context = context;
    }

    public ToastParams setText(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public ToastParams setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ToastParams setStyle(ToastStyle style) {
        this.style = style;
        return this;
    }

    public ToastParams setPosition(ToastPosition position) {
        this.position = position;
        return this;
    }
}
