/*
 * Blurs the whole picture at twice the base radius, then blends each row between the sharp and the
 * blurred pixels by how far the row lies from the middle. The blend is written back into the sharp
 * array, which then fills the new bitmap.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;

import blur.BlurUtils;

/** Tilt-shift: sharp across the middle, blurring more towards the top and bottom. */
public class TiltShiftEffect extends EffectItem {
    public TiltShiftEffect(Context context, int thumbnail) {
        super(context, thumbnail);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap blurred = BlurUtils.blur(source, radius(source) * 2);
        int w = source.getWidth(), h = source.getHeight();
        int[] sharp = new int[w * h];
        int[] soft = new int[w * h];
        source.getPixels(sharp, 0, w, 0, 0, w, h);
        blurred.getPixels(soft, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            // m is 0 for rows within 10% of the height from the middle and reaches 1 at 40% away.
            // A row a quarter of the way down (distance 0.25) gets m = (0.25 - 0.1) / 0.3 = 0.5,
            // an even mix.
            float m = Math.min(1f, Math.max(0f, (Math.abs(y / (float) h - 0.5f) - 0.1f) / 0.3f));
            for (int x = 0; x < w; x++) {
                int i = y * w + x, a = sharp[i], b = soft[i];
                sharp[i] = (a & 0xff000000)
                        | ((int) (((a >> 16) & 0xff) * (1 - m) + ((b >> 16) & 0xff) * m) << 16)
                        | ((int) (((a >> 8) & 0xff) * (1 - m) + ((b >> 8) & 0xff) * m) << 8)
                        | (int) ((a & 0xff) * (1 - m) + (b & 0xff) * m);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(sharp, 0, w, 0, 0, w, h);
        return result;
    }
}
