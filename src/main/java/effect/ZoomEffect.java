/*
 * Averages 12 samples along the line from the picture's centre through each pixel, scaled by a
 * factor of 1 ± up to 7.5% at strength 100, so streaks grow longer towards the edges.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;

/** A zoom blur, streaking away from the centre of the picture. */
public class ZoomEffect extends EffectItem {
    public ZoomEffect(Context context, int thumbnail) {
        super(context, thumbnail);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        final float cx = source.getWidth() / 2f, cy = source.getHeight() / 2f;
        final float spread = getStrength() / 100f * 0.15f;
        return sample(source, 12, (x, y, t, out) -> {
            float k = 1 + t * spread;
            out[0] = cx + (x - cx) * k;
            out[1] = cy + (y - cy) * k;
        });
    }
}
