/*
 * Applies a cross-process filter as soon as the action begins, using the single-argument
 * applyFilter; ending needs no cleanup.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.filters.CrossProcessFilter;

public class CrossProcessAction extends EffectAction
{
    public CrossProcessAction(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final void doBegin()
    {
        applyFilter(new CrossProcessFilter());
    }

    @Override
    public final void doEnd()
    {
    }
}
