/*
 * Small view helpers; setGone switches between GONE and VISIBLE only and never sets INVISIBLE.
 */
package com.lb.library;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtil {
    private ViewUtil() {
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /** GONE when gone, VISIBLE otherwise. */
    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }
}
