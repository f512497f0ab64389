package effect;

import android.content.Context;
import android.graphics.Bitmap;

import blur.BlurUtils;

/** A plain box blur: a harder-edged look than the Gaussian one. */
public class BoxEffect extends EffectItem {
    public BoxEffect(Context context, int thumbnail) {
        super(context, thumbnail);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return BlurUtils.blur(source, radius(source) * 2, 1);
    }
}
