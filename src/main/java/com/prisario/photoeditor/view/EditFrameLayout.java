package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The editing area of a tool; tells its listener when its size changes (to refit the picture). */
public class EditFrameLayout extends FrameLayout {
    private OnEditFrameChangedListener listener;

    public EditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEditFrameChangedListener(OnEditFrameChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && (w != oldw || h != oldh)) {
            listener.onFrameChanged(w, h);
        }
    }

    public interface OnEditFrameChangedListener {
        void onFrameChanged(int width, int height);
    }
}
