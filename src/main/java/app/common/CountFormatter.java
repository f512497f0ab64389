package app.common;

import java.text.NumberFormat;

/**
 * Text helpers for counts and typed names.
 */
public final class CountFormatter {
    /** Characters a file or folder name may not hold. */
    private static final String INVALID_CHARS = "\\/:*?\"<>|";

    private CountFormatter() {
    }

    /** The count with the locale's grouping, e.g. 12345 gives "12,345" in English. */
    public static String format(long count) {
        return NumberFormat.getIntegerInstance().format(count);
    }

    /** The invalid name characters in text, each once, in order of appearance; "" when none. */
    public static String findInvalidChars(String text) {
        StringBuilder found = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (INVALID_CHARS.indexOf(c) >= 0 && found.indexOf(String.valueOf(c)) < 0) {
                found.append(c);
            }
        }
        return found.toString();
    }

    /** The text without leading and trailing white space (full-width spaces included); null stays null. */
    public static String normalize(String text) {
        return text == null ? null : text.replaceAll("^[\\x00-\\x20\\u3000]+|[\\x00-\\x20\\u3000]+$", "");
    }
}
