/*
 * Connects the shared scale seek bar to a new ShadowEffect through a ShadowScaleListener while the
 * action runs, starting at zero, and detaches the bar on end.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.effect.ShadowEffect;

public class ShadowAction extends EffectAction {
    private ScaleSeekBar seekBar;

    public ShadowAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBegin() {
        final ShadowEffect effect = new ShadowEffect();
        seekBar = toolKit.getScaleSeekBar();
        seekBar.setScaleListener(new ShadowScaleListener(this, effect));
        // Set after the listener is attached, so that listener sees the reset to zero.
        seekBar.setFraction(0.0f);
    }

    @Override
    public final void onEnd() {
        seekBar.setScaleListener(null);
    }
}
