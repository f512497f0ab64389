/*
 * A frame that consumes every touch its children leave unhandled and runs the pause listener each
 * time a finger lifts.
 */
package com.prisario.gallery.module.slide.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** The layer a slideshow plays in; a tap on it pauses the slideshow. */
public class SlideTouchLayout extends FrameLayout {
    private Runnable pauseListener;

    public SlideTouchLayout(Context context) {
        super(context);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPauseListener(Runnable listener) {
        this.pauseListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && pauseListener != null) {
            pauseListener.run();
        }
        // Returning true for ACTION_DOWN as well is what lets the later ACTION_UP reach this
        // method; with no listener the gesture is still consumed.
        return true;
    }
}
