/*
 * Binds a new color temperature filter to the shared scale seek bar through a listener when the
 * action begins, and resets the bar to its midpoint.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.filters.ColorTemperatureFilter;

public class ColorTemperatureAction extends EffectAction {
    private ScaleSeekBar seekBar;

    public ColorTemperatureAction(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void doBegin() {
        ColorTemperatureFilter appliedFilter = new ColorTemperatureFilter();
        seekBar = actionFactory.getScaleSeekBar();
        seekBar.setListener(new ColorTemperatureListener(this, appliedFilter));
        seekBar.setValue(0.5F);
    }

    @Override
    public final void doEnd() {
        // Detaching the listener stops later moves of the shared bar from reaching this action's
        // filter.
        seekBar.setListener(null);
    }
}
