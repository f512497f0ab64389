/*
 * Holds five control values per curve, for the combined RGB curve and for red, green and blue. The
 * arrays are edited in place through the getters. updateCurves then interpolates each curve into a
 * 256-entry table, clamped to 0 to 255. apply and isIdentity read only these tables, so edits take
 * effect only after updateCurves.
 */
package adjust;

import android.graphics.Bitmap;

import filter.Filter;

/**
 * Tone curves: POINTS control values (0..1) at evenly spaced inputs for the combined RGB curve and
 * for each channel. The arrays are edited in place; updateCurves rebuilds the lookup tables, which
 * apply runs each channel through (its own curve, then the RGB curve).
 */
public class CurveFilter extends Filter {
    public static final int POINTS = 5;
    private final float[] rgbPoints = identity();
    private final float[] redPoints = identity();
    private final float[] greenPoints = identity();
    private final float[] bluePoints = identity();
    /**
     * Index 0 is the RGB curve and 1 to 3 are red, green and blue, matching the order of the
     * curves array in updateCurves.
     */
    private final int[][] tables = new int[4][256];

    public CurveFilter(int thumbnail) {
        filterType = thumbnail;
        // Builds the tables at once. For the identity points the spline reproduces the straight
        // line exactly, so each table maps v to v.
        updateCurves();
    }

    private static float[] identity() {
        float[] points = new float[POINTS];
        for (int i = 0; i < POINTS; i++) {
            points[i] = i / (float) (POINTS - 1);
        }
        return points;
    }

    public float[] getRgbPoints() {
        return rgbPoints;
    }

    public float[] getRedPoints() {
        return redPoints;
    }

    public float[] getGreenPoints() {
        return greenPoints;
    }

    public float[] getBluePoints() {
        return bluePoints;
    }

    /**
     * Must be called after editing any points array. Values are clamped to 0 to 1 before scaling
     * and rounding, since the spline can overshoot.
     */
    public void updateCurves() {
        float[][] curves = {rgbPoints, redPoints, greenPoints, bluePoints};
        for (int c = 0; c < 4; c++) {
            for (int v = 0; v < 256; v++) {
                tables[c][v] = Math.round(255 * Math.max(0f, Math.min(1f, interpolate(curves[c], v / 255f))));
            }
        }
    }

    /** True while every curve is the straight identity line. */
    public boolean isIdentity() {
        // Compares the tables, so point edits not yet applied by updateCurves still count as
        // identity.
        for (int v = 0; v < 256; v++) {
            for (int c = 0; c < 4; c++) {
                if (tables[c][v] != v) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Catmull-Rom through the control values, x in 0..1. */
    private static float interpolate(float[] p, float x) {
        // For example, x = 0.6 gives position 2.4, so i = 2 and t = 0.4, between p[2] and p[3].
        // The min keeps x = 1 in the last segment, with i = 3 and t = 1, which gives p[4].
        float position = x * (p.length - 1);
        int i = Math.min(p.length - 2, (int) position);
        float t = position - i;
        float p1 = p[i], p2 = p[i + 1];
        // Neighbours missing at either end are extrapolated linearly from the last two points.
        float p0 = i > 0 ? p[i - 1] : 2 * p1 - p2;
        float p3 = i + 2 < p.length ? p[i + 2] : 2 * p2 - p1;
        return 0.5f * ((2 * p1) + (-p0 + p2) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t
                + (-p0 + 3 * p1 - 3 * p2 + p3) * t * t * t);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Each channel goes through its own table first and then the RGB table; alpha is left
            // as it was.
            int r = tables[0][tables[1][(c >> 16) & 0xff]];
            int g = tables[0][tables[2][(c >> 8) & 0xff]];
            int b = tables[0][tables[3][c & 0xff]];
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
