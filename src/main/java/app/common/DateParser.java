package app.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads EXIF date strings ("2023:05:01 14:30:00"), in the device's time zone unless the string
 * carries an offset. Not thread-safe: one instance per loading thread.
 */
public class DateParser {
    private final SimpleDateFormat plain = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
    /** Longer forms: sub-seconds and/or a UTC offset after the seconds. */
    private final SimpleDateFormat[] extended = {
            new SimpleDateFormat("yyyy:MM:dd HH:mm:ss.SSSXXX", Locale.US),
            new SimpleDateFormat("yyyy:MM:dd HH:mm:ssXXX", Locale.US),
            new SimpleDateFormat("yyyy:MM:dd HH:mm:ss.SSS", Locale.US)};

    /** The date, or null when the text does not start with an EXIF date. */
    public Date parse(String text) {
        return plain.parse(text.trim(), new ParsePosition(0));
    }

    /** The date with its sub-seconds or offset, or null when no longer form matches the whole text. */
    public Date parseExtended(String text) {
        String s = text.trim();
        for (SimpleDateFormat format : extended) {
            ParsePosition position = new ParsePosition(0);
            Date d = format.parse(s, position);
            if (d != null && position.getIndex() == s.length()) {
                return d;
            }
        }
        return null;
    }
}
