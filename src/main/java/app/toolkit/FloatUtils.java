package app.toolkit;

/** Float comparison with a small tolerance. */
public final class FloatUtils {
    private FloatUtils() {
    }

    public static boolean floatEquals(float a, float b) {
        return Math.abs(a - b) < 1e-6f;
    }
}
