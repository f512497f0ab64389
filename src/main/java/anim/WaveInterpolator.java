package anim;

import android.view.animation.Interpolator;

/** Ease-out curve of WaveView's rings: fast at first, slowing to a stop (1 - (1 - t)^2). */
public class WaveInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest;
    }
}
