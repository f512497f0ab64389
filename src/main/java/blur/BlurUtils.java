package blur;

import android.graphics.Bitmap;

/** Box blur on the pixels: three passes of a running-sum box give a near-Gaussian result. */
public final class BlurUtils {
    private BlurUtils() {
    }

    /** A new, blurred copy of source; radius in pixels (0 or less returns a plain copy). */
    public static Bitmap blur(Bitmap source, int radius) {
        return blur(source, radius, 3);
    }

    /** As blur, with the number of box passes: 1 is a plain box blur. */
    public static Bitmap blur(Bitmap source, int radius, int passes) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] temp = new int[pixels.length];
            for (int pass = 0; pass < passes; pass++) {
                boxPass(pixels, temp, w, h, radius, true);
                boxPass(temp, pixels, w, h, radius, false);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** One box pass along rows (horizontal) or columns, edges clamped. */
    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[index(line, Math.min(length - 1, Math.max(0, i)), w, horizontal)];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[index(line, Math.max(0, i - r), w, horizontal)];
                int entering = in[index(line, Math.min(length - 1, i + r + 1), w, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
