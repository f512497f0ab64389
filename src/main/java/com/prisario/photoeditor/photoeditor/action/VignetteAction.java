/*
 * Connects the shared scale seek bar to a VignetteScaleListener built with this action, starting
 * at zero, and detaches the bar on end.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.effect.VignetteEffect;

public class VignetteAction extends EffectAction {
    private ScaleSeekBar seekBar;
    /**
     * Package-visible; the listener gets this action rather than the effect, and a new effect is
     * made on each begin.
     */
    VignetteEffect vignetteEffect;

    public VignetteAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBegin() {
        vignetteEffect = new VignetteEffect();
        seekBar = toolKit.getScaleSeekBar();
        seekBar.setScaleListener(new VignetteScaleListener(this));
        seekBar.setFraction(0.0f);
    }

    @Override
    public final void onEnd() {
        seekBar.setScaleListener(null);
    }
}
