package util;

/** String comparisons that accept null. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Equal values, or both null. */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
