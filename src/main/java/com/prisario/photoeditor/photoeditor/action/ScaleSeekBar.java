/*
 * A SeekBar with a range of 0 to 100 that is positioned by a fraction and takes a ScaleListener,
 * wrapped in a ScaleSeekBarChangeListener bound to this bar.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ScaleSeekBar extends SeekBar {
    public ScaleSeekBar(Context context, AttributeSet set) {
        super(context, set);
        setMax(100);
    }

    public final void setFraction(float f) {
        // The fraction is truncated: 0.5 gives progress 50, 0.257 gives 25.
        setProgress((int) (f * (float) getMax()));
    }

    public final void setScaleListener(ScaleListener scaleListener) {
        OnSeekBarChangeListener listener;
        // null removes the current listener.
        if (scaleListener == null) {
            listener = null;
        } else {
            listener = new ScaleSeekBarChangeListener(this, scaleListener);
        }
        setOnSeekBarChangeListener(listener);
    }
}
