/*
 * Drives a new SharpenEffect from the shared scale seek bar while the action is active, and
 * detaches the bar on end.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.effect.SharpenEffect;

public class SharpenAction extends EffectAction {
    /**
     * Static, so one value is shared by every instance; onBegin starts the bar from it, which is 0
     * unless other code has set it.
     */
    public static float strength = 0.0f;
    private ScaleSeekBar seekBar;

    public SharpenAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBegin() {
        final SharpenEffect effect = new SharpenEffect();
        seekBar = toolKit.getScaleSeekBar();
        seekBar.setScaleListener(new SharpenScaleListener(this, effect));
        seekBar.setFraction(strength);
    }

    @Override
    public final void onEnd() {
        seekBar.setScaleListener(null);
    }
}
