/*
 * Averages 12 samples on an arc around the picture's centre through each pixel. At strength 100
 * the arc spans 12 degrees (±6 around the pixel), so streaks grow longer farther from the centre.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;

/** A spin blur around the centre of the picture. */
public class RadialEffect extends EffectItem {
    public RadialEffect(Context context, int thumbnail) {
        super(context, thumbnail);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        final float cx = source.getWidth() / 2f, cy = source.getHeight() / 2f;
        final double spread = Math.toRadians(getStrength() / 100f * 12);
        return sample(source, 12, (x, y, t, out) -> {
            double angle = t * spread, cos = Math.cos(angle), sin = Math.sin(angle);
            out[0] = (float) (cx + (x - cx) * cos - (y - cy) * sin);
            out[1] = (float) (cy + (x - cx) * sin + (y - cy) * cos);
        });
    }
}
