/*
 * Applies an auto-fix filter, set to its defaults, as soon as the action begins; ending needs no
 * cleanup.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.filters.AutoFixFilter;

public class AutoFixAction extends EffectAction {

    public AutoFixAction(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void doBegin() {
        AutoFixFilter autoFixFilter = new AutoFixFilter();
        autoFixFilter.applyDefaults();
        applyFilter(autoFixFilter, true);
    }

    @Override
    public final void doEnd() {
    }
}
