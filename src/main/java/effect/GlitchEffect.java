/*
 * Reads every pixel of the source, rewrites its colour channels according to kind, and writes the
 * result into a new ARGB_8888 bitmap of the same size, keeping each pixel's alpha. The strength
 * factor, the shift, the band height and the random stream are set up once per call, before the
 * row loop. The fixed seed means noise and slice give the same picture for the same source and
 * level on every call.
 */
package effect;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * Glitch looks worked on the pixels, their strength set by the level (0..100): RGB split shifts
 * the red and blue channels apart, scan lines darken every other band of rows, noise adds grain,
 * slice shifts bands of rows sideways.
 */
public class GlitchEffect extends AdjustableItem {
    public static final int RGB_SPLIT = 0;
    public static final int SCAN_LINES = 1;
    public static final int NOISE = 2;
    public static final int SLICE = 3;
    private final int kind;
    private final String name;

    public GlitchEffect(int kind, int thumbnail, String name) {
        super(50);
        this.kind = kind;
        // The thumbnail id is kept in filterType, the field inherited from Filter.
        this.filterType = thumbnail;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] in = new int[width * height];
        source.getPixels(in, 0, width, 0, 0, width, height);
        int[] out = new int[in.length];
        float strength = getLevel() / 100f;
        // 2% of the width at full strength, at least one pixel once the level is above 0
        int shift = getLevel() == 0 ? 0 : Math.max(1, Math.round(width * 0.02f * strength));
        // Because of the fixed seed, the same level and size always produce the same grain and the
        // same slices.
        Random random = new Random(7);
        // A band is a fortieth of the height, at least 2 rows: 1000 rows give bands of 25.
        int band = Math.max(2, height / 40);
        int sliceShift = 0;
        for (int y = 0; y < height; y++) {
            if (kind == SLICE && y % band == 0) {
                // At the first row of each band, one band in three gets a sideways shift of up to
                // ±5% of the width, scaled by strength. For a width of 1000 at level 100 that is
                // up to ±50 px.
                sliceShift = random.nextInt(3) == 0 ? (int) ((random.nextFloat() - 0.5f) * width * 0.1f * strength) : 0;
            }
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int c = in[i];
                // The unsigned shift gives alpha as 0..255, and every mode keeps that alpha
                // unchanged.
                int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                if (kind == RGB_SPLIT) {
                    // Red is taken from shift pixels to the right and blue from shift pixels to
                    // the left, both clamped at the row's edges; green stays in place.
                    r = (in[y * width + Math.min(width - 1, x + shift)] >> 16) & 0xff;
                    b = in[y * width + Math.max(0, x - shift)] & 0xff;
                } else if (kind == SCAN_LINES) {
                    // Stripes are half a band tall: with a band of 25, rows are grouped by y/12,
                    // and the odd groups are darkened.
                    if ((y / Math.max(1, band / 2)) % 2 == 1) {
                        // k falls from 1 at level 0 to 0.4 at level 100.
                        float k = 1f - 0.6f * strength;
                        r = (int) (r * k);
                        g = (int) (g * k);
                        b = (int) (b * k);
                    }
                } else if (kind == NOISE) {
                    // One random offset per pixel is added to all three channels, so the grain is
                    // grey. At level 100 it spans ±80 before clamping to 0..255.
                    int n = (int) ((random.nextFloat() - 0.5f) * 160 * strength);
                    r = clamp(r + n);
                    g = clamp(g + n);
                    b = clamp(b + n);
                } else if (kind == SLICE) {
                    // Copies the full colour of the shifted pixel, clamped to the row; every row
                    // of a band shares the same sliceShift.
                    int sx = Math.min(width - 1, Math.max(0, x + sliceShift));
                    int s = in[y * width + sx];
                    r = (s >> 16) & 0xff;
                    g = (s >> 8) & 0xff;
                    b = s & 0xff;
                }
                out[i] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }
}
