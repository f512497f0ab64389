/*
 * Uses the shared RotateView to straighten the image: it links the view to a new StraightenEffect,
 * shows the grid, resets the angle to 0° and limits drags to ±30°, then detaches the listener on
 * end.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.effect.StraightenEffect;

public class StraightenAction extends EffectAction {
    private RotateView rotateView;

    public StraightenAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBegin() {
        final StraightenEffect effect = new StraightenEffect();
        rotateView = toolKit.getRotateView();
        // The listener is attached before setAngle, so a reset more than one degree away from the
        // view's last reported angle reaches it.
        rotateView.setOnRotateListener(new StraightenRotateListener(this, effect));
        rotateView.showGrid();

        rotateView.setAngle(0.0f);
        rotateView.setAngleRange(60);
    }

    @Override
    public final void onEnd() {
        this.rotateView.setOnRotateListener(null);
    }
}
