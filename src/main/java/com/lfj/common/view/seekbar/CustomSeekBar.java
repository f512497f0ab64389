package com.lfj.common.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/** The editor's tool sliders (size, strength, opacity), styled by their layouts. */
public class CustomSeekBar extends SeekBar {
    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
