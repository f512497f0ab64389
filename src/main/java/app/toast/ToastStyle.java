/*
 * Chained setters store the padding, text gravity, background and text colour that Toaster applies
 * to the TextView it builds. Horizontal padding goes on the left and right, vertical on the top
 * and bottom. Unset fields stay 0 or null.
 */
package app.toast;

import android.graphics.drawable.Drawable;

/** The look of a toast's text view. */
public class ToastStyle {
    int paddingHorizontal;
    int paddingVertical;
    int gravity;
    Drawable background;
    int textColor;

    public ToastStyle setPaddingHorizontal(int px) {
        paddingHorizontal = px;
        return this;
    }

    public ToastStyle setPaddingVertical(int px) {
        paddingVertical = px;
        return this;
    }

    /** Gravity of the text inside the toast. */
    public ToastStyle setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastStyle setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public ToastStyle setTextColor(int color) {
        textColor = color;
        return this;
    }
}
