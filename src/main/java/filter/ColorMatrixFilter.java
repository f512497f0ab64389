package filter;

import android.graphics.Bitmap;

/**
 * A filter that maps each pixel through a 4x5 colour matrix (the ColorMatrix layout: rows R, G, B,
 * A, each four factors and an offset). Intensity blends between the identity (0) and the full
 * matrix (100).
 */
public class ColorMatrixFilter extends Filter {
    private final String name;
    private final float[] matrix;

    public ColorMatrixFilter(int thumbnail, String name, float[] matrix) {
        this.filterType = thumbnail;
        this.name = name;
        this.matrix = matrix;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return applyMatrix(source, blend(matrix, intensity / 100f));
    }

    /** The identity moved t of the way towards m. */
    public static float[] blend(float[] m, float t) {
        float[] result = new float[20];
        for (int i = 0; i < 20; i++) {
            float identity = (i % 6 == 0 && i < 19) ? 1f : 0f;
            result[i] = identity + (m[i] - identity) * t;
        }
        return result;
    }

    /** A new bitmap: every pixel of source through the 4x5 matrix m, channels clamped to 0..255. */
    public static Bitmap applyMatrix(Bitmap source, float[] m) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
