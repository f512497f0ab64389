/*
 * Makes the effect host show the original image when the action begins; ending needs no cleanup.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

public class SourceAction extends EffectAction {
    public SourceAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBegin() {
        effectHost.showOriginal();
    }

    @Override
    public final void onEnd() {
    }
}
