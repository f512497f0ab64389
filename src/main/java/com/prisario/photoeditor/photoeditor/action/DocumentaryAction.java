/*
 * Applies a documentary filter as soon as the action begins, using the single-argument
 * applyFilter; ending needs no cleanup.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.filters.DocumentaryFilter;

public class DocumentaryAction extends EffectAction {

    public DocumentaryAction(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void doBegin() {
        applyFilter(new DocumentaryFilter());
    }

    @Override
    public final void doEnd() {
    }
}
