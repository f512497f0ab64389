/*
 * Turns the inherited level, which starts at 0, into v = level / 100. The five colour kinds build
 * a 20-entry matrix that ColorMatrixFilter.applyMatrix applies to the bitmap. Sharpen and vignette
 * instead work per pixel on an ARGB copy. Every path returns a new bitmap.
 */
package adjust;

import android.graphics.Bitmap;

import effect.AdjustableItem;
import filter.ColorMatrixFilter;

/**
 * One slider of the adjust panel. Two-sided kinds run from -100 to 100 around 0, the others from 0
 * to 100; level 0 leaves the image as it is.
 */
public class AdjustFilter extends AdjustableItem {
    public static final int BRIGHTNESS = 0;
    public static final int CONTRAST = 1;
    public static final int SATURATION = 2;
    public static final int WARMTH = 3;
    public static final int TINT = 4;
    public static final int SHARPEN = 5;
    public static final int VIGNETTE = 6;
    private final int kind;

    public AdjustFilter(int kind) {
        super(0);
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public boolean isBidirectional() {
        // Relies on the constant order: kinds 0 to 4 (BRIGHTNESS through TINT) are two-sided,
        // while SHARPEN and VIGNETTE run from 0 up.
        return kind <= TINT;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // For example, level 50 gives v = 0.5 and level -100 gives -1.
        float v = getLevel() / 100f;
        if (kind == SHARPEN) {
            return sharpen(source, v);
        } else if (kind == VIGNETTE) {
            return vignette(source, v);
        }
        return ColorMatrixFilter.applyMatrix(source, matrix(v));
    }

    private float[] matrix(float v) {
        switch (kind) {
            case BRIGHTNESS: {
                // Adds the same amount to the fifth entry of each colour row: +80 at level 100,
                // -80 at level -100.
                float o = 80 * v;
                return new float[]{1, 0, 0, 0, o, 0, 1, 0, 0, o, 0, 0, 1, 0, o, 0, 0, 0, 1, 0};
            }
            case CONTRAST: {
                // Positive levels raise the gain up to 2 and negative ones lower it to 0.4. The
                // offset 128(1 - s) keeps value 128 fixed. For example, v = 0.5 gives s = 1.5 and
                // o = -64, and 128 * 1.5 - 64 = 128.
                float s = 1 + v * (v > 0 ? 1f : 0.6f);
                float o = 128 * (1 - s);
                return new float[]{s, 0, 0, 0, o, 0, s, 0, 0, o, 0, 0, s, 0, o, 0, 0, 0, 1, 0};
            }
            case SATURATION: {
                float s = 1 + v;
                // The three weights sum to 1, so grey pixels are unchanged. s runs from 0 (fully
                // grey at level -100) to 2.
                float lr = 0.213f * (1 - s), lg = 0.715f * (1 - s), lb = 0.072f * (1 - s);
                return new float[]{lr + s, lg, lb, 0, 0, lr, lg + s, lb, 0, 0, lr, lg, lb + s, 0, 0, 0, 0, 0, 1, 0};
            }
            case WARMTH:
                // At +100 red is scaled by 1.2 and blue by 0.8; at -100 the reverse.
                return new float[]{1 + 0.2f * v, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1 - 0.2f * v, 0, 0, 0, 0, 0, 1, 0};
            // Reached by TINT and by any kind not handled above: green is scaled by between 0.8
            // and 1.2.
            default:
                return new float[]{1, 0, 0, 0, 0, 0, 1 + 0.2f * v, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};
        }
    }

    /** Unsharp mask with a 3x3 box: source + amount * (source - blurred). */
    private static Bitmap sharpen(Bitmap source, float amount) {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sr = 0, sg = 0, sb = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        // Neighbour coordinates are clamped to the image, so edge pixels repeat
                        // the border instead of reading out of range.
                        int c = in[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
                        sr += (c >> 16) & 0xff;
                        sg += (c >> 8) & 0xff;
                        sb += c & 0xff;
                    }
                }
                int c = in[y * w + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Alpha is kept. The difference from the 3x3 mean is doubled, so level 100 adds
                // twice the local contrast.
                out[y * w + x] = (c & 0xff000000)
                        | (ColorMatrixFilter.clamp(r + amount * 2 * (r - sr / 9f)) << 16)
                        | (ColorMatrixFilter.clamp(g + amount * 2 * (g - sg / 9f)) << 8)
                        | ColorMatrixFilter.clamp(b + amount * 2 * (b - sb / 9f));
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** Darkens towards the corners, by up to amount at the farthest corner. */
    private static Bitmap vignette(Bitmap source, float amount) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // max is the squared distance from the centre to a corner, so k falls from 1 at the centre
        // to 1 - amount at the corners; at level 100 the corners become black.
        float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float k = 1 - amount * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
                int c = pixels[y * w + x];
                // Channels are scaled by k and truncated by the int cast; alpha is kept.
                pixels[y * w + x] = (c & 0xff000000) | ((int) (((c >> 16) & 0xff) * k) << 16)
                        | ((int) (((c >> 8) & 0xff) * k) << 8) | (int) ((c & 0xff) * k);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
