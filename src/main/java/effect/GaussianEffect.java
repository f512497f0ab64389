/*
 * Blurs with BlurUtils at EffectItem's base radius, which grows with strength and with the
 * picture's shorter side.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;

import blur.BlurUtils;

/** A soft, even blur. */
public class GaussianEffect extends EffectItem {
    public GaussianEffect(Context context, int thumbnail) {
        super(context, thumbnail);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return BlurUtils.blur(source, radius(source));
    }
}
