/*
 * While the action is active, the shared colour scroll bar sends selections to a TintColorListener
 * built with this action. A new TintEffect is made on each begin, and the listener is removed on
 * end.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.effect.TintEffect;
import com.prisario.photoeditor.view.ColorScrollBar;

public class TintAction extends EffectAction {
    /**
     * Package-visible and replaced on every onBegin.
     */
    TintEffect tintEffect;
    private ColorScrollBar colorBar;

    public TintAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBegin() {
        tintEffect = new TintEffect();
        colorBar = toolKit.getColorScrollBar();
        colorBar.setOnColorSelectedListener(new TintColorListener(this));
    }

    @Override
    public final void onEnd() {
        colorBar.setOnColorSelectedListener(null);
    }
}
