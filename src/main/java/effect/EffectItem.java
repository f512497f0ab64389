package effect;

import android.content.Context;
import android.graphics.Bitmap;

/** A blur look of the blur tool, with its strength (0..100) and its thumbnail drawable. */
public abstract class EffectItem {
    private final int thumbnail;
    private int strength;

    protected EffectItem(Context context, int thumbnail) {
        this.thumbnail = thumbnail;
        this.strength = getDefaultStrength();
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getDefaultStrength() {
        return 50;
    }

    /** The blurred picture of source, a new bitmap of the same size. */
    public abstract Bitmap apply(Bitmap source);

    /** A blur radius growing with strength and picture size. */
    protected int radius(Bitmap source) {
        return Math.max(1, Math.round(strength / 100f * Math.min(source.getWidth(), source.getHeight()) / 25f));
    }

    /** Averages, for every pixel, the picture at the points offsets(x, y) gives. */
    protected static Bitmap sample(Bitmap source, int samples, Sampler sampler) {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        float[] point = new float[2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0;
                for (int s = 0; s < samples; s++) {
                    sampler.point(x, y, s / (float) Math.max(1, samples - 1) - 0.5f, point);
                    int c = in[Math.min(h - 1, Math.max(0, (int) point[1])) * w + Math.min(w - 1, Math.max(0, (int) point[0]))];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[y * w + x] = (in[y * w + x] & 0xff000000) | ((r / samples) << 16) | ((g / samples) << 8) | (b / samples);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** The sample point for pixel (x, y) at t, running from -0.5 to 0.5 over the samples. */
    protected interface Sampler {
        void point(int x, int y, float t, float[] out);
    }
}
