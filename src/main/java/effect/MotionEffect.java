/*
 * Averages 12 samples along a horizontal line through each pixel, four times the base radius long,
 * so colours smear left and right.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;

/** A horizontal motion blur. */
public class MotionEffect extends EffectItem {
    public MotionEffect(Context context, int thumbnail) {
        super(context, thumbnail);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        final float length = radius(source) * 4f;
        return sample(source, 12, (x, y, t, out) -> {
            out[0] = x + t * length;
            out[1] = y;
        });
    }
}
