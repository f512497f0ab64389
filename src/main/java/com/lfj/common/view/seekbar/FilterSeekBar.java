/*
 * Stores progress in the base class shifted by an offset of 100 while double-sided, so the stored
 * value runs 0..200. getProgress, setProgress and the wrapped listener all remove or add that
 * offset: stored 150 reads as 50, and setProgress(-30) stores 70. For the base class's own key and
 * accessibility steps, platformStep turns the shift off in getProgress so those steps work on
 * stored values. The track can swap between its first drawable and a gradient.
 */
package com.lfj.common.view.seekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;

import listener.SeekBarListener;

/**
 * The filter and adjust slider: 0..100, or -100..100 once double-sided (progress, setProgress and
 * the listener all speak that range). Style 1 paints the track as a gradient of the track colours.
 */
public class FilterSeekBar extends SeekBar {
    private boolean doubleSided;
    private int[] trackColors;
    private Drawable defaultTrack;
    /**
     * While true, getProgress speaks the platform's 0..max range, to which its key and
     * accessibility steps add.
     */
    private boolean platformStep;

    public FilterSeekBar(Context context) {
        super(context);
        // Starts single-sided, on 0..100.
        setMax(100);
    }

    public FilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    private int offset() {
        return doubleSided ? 100 : 0;
    }

    public void setDoubleSided(boolean doubleSided) {
        // The value is read before the switch so that it survives the change of range.
        // Single-sided 40 is stored as 140 once double-sided, and setMax(200) comes before
        // setProgress so that 140 is not clamped to 100.
        int progress = getProgress();
        this.doubleSided = doubleSided;
        setMax(doubleSided ? 200 : 100);
        setProgress(progress);
    }

    @Override
    public synchronized int getProgress() {
        return super.getProgress() - (platformStep ? 0 : offset());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        platformStep = true;
        try {
            return super.onKeyDown(keyCode, event);
        } finally {
            // Cleared in finally so that a throwing step cannot leave getProgress returning
            // unshifted values.
            platformStep = false;
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        platformStep = true;
        try {
            return super.performAccessibilityAction(action, arguments);
        } finally {
            platformStep = false;
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress + offset());
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        // A null listener clears the base listener; any other is wrapped so that it only ever sees
        // shifted values.
        super.setOnSeekBarChangeListener(listener == null ? null : new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Cleared before the caller's listener runs, so a getProgress call inside it, even
                // during a key step, returns the shifted value.
                platformStep = false;
                listener.onProgressChanged(seekBar, progress - offset(), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }
        });
    }

    /** Blue to warm yellow, for the warmth slider. */
    public int[] getRgbTrackColors() {
        return new int[]{0xFF4A90E2, 0xFFEEEEEE, 0xFFF5A623};
    }

    /** Green to magenta, for the tint slider. */
    public int[] getChannelTrackColors() {
        return new int[]{0xFF43A047, 0xFFEEEEEE, 0xFFD81B60};
    }

    public void setTrackColors(int[] colors) {
        trackColors = colors;
    }

    /** 0 the plain track, 1 a gradient of the track colours. */
    public void setTrackStyle(int style) {
        // The first drawable is saved on the first call only, so style 0 can restore it after a
        // gradient has replaced it.
        if (defaultTrack == null) {
            defaultTrack = getProgressDrawable();
        }
        // Without track colours, style 1 falls back to the plain track.
        if (style == 1 && trackColors != null) {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, trackColors);
            // Rounds the gradient's corners by 2 dp.
            gradient.setCornerRadius(getResources().getDisplayMetrics().density * 2);
            setProgressDrawable(gradient);
        } else {
            setProgressDrawable(defaultTrack);
        }
    }
}
