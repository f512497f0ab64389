/*
 * Applies a SepiaEffect once when the action begins; no control is attached, so onEnd has nothing
 * to release.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.effect.SepiaEffect;

@Deprecated
public class SepiaAction extends EffectAction {
    public SepiaAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBegin() {
        applyEffect(new SepiaEffect());
    }

    @Override
    public final void onEnd() {
    }
}
