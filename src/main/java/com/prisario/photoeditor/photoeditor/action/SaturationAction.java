/*
 * On begin, connects the shared scale seek bar to a new SaturationEffect through a listener that
 * also holds this action, and centres the bar; on end, detaches the bar.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.effect.SaturationEffect;

public class SaturationAction extends EffectAction {
    private ScaleSeekBar seekBar;

    public SaturationAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBegin() {
        final SaturationEffect effect = new SaturationEffect();
        seekBar = toolKit.getScaleSeekBar();
        seekBar.setScaleListener(new SaturationScaleListener(this, effect));
        // Set after the listener is attached, so the move to the middle reaches that listener.
        seekBar.setFraction(0.5f);
    }

    @Override
    public final void onEnd() {
        seekBar.setScaleListener(null);
    }
}
