/*
 * Adapts the platform slider so its change listener receives this subclass rather than the base
 * widget. setOnSeekBarChangeListener wraps the given SeekBarListener in a platform listener that
 * forwards all three callbacks.
 */
package com.lfj.common.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;

import listener.SeekBarListener;

/** The editor's slider: a platform SeekBar whose listener receives this class. */
public class SeekBar extends android.widget.SeekBar {

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A null listener stops the reports. */
    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        // Without this branch a wrapper would be installed around null, and its first callback
        // would throw a NullPointerException.
        if (listener == null) {
            super.setOnSeekBarChangeListener(null);
            return;
        }
        // Each callback ignores the seekBar argument it is handed and passes SeekBar.this instead,
        // so listeners get this class's type.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }
}
