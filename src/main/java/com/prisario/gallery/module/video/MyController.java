/*
 * Extends the platform MediaController so that a registered VisibilityListener is told of each
 * hide and show after the base class has acted. With no listener set, it behaves like the base
 * class.
 */
package com.prisario.gallery.module.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class MyController extends MediaController {
    private VisibilityListener listener;

    public MyController(Context context) {
        super(context);
    }

    public MyController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void hide() {
        super.hide();
        if (listener != null) listener.onHide();
    }

    @Override
    public void show() {
        super.show();
        if (listener != null) listener.show();
    }

    public interface VisibilityListener {
        void onHide();
        void show();
    }
}
