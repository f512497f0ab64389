package app.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Date, time and duration texts in the app's language: English when the app is set to use
 * English, otherwise the default locale. Formatters are cached; reset and clearCache drop them so
 * the next call picks up the current language.
 */
public abstract class DateFormatter2 {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * month * 100 + day of the holidays that get the main holiday story.
     */
    private static final int[] MAIN_HOLIDAYS = {
            101,  // New Year's Day
            1224, // Christmas Eve
            1225, // Christmas Day
            1231, // New Year's Eve
    };

    /**
     * month * 100 + day of the other holidays.
     */
    private static final int[] OTHER_HOLIDAYS = {
            214,  // Valentine's Day
            1031, // Halloween
    };

    private static final Map<String, DateFormat> cache = new HashMap<>();
    private static Locale locale;

    /**
     * Called when the configuration (and with it the default locale) changes.
     */
    public static synchronized void reset() {
        cache.clear();
        locale = null;
    }

    /**
     * Called before the app's language setting changes.
     */
    public static void clearCache() {
        reset();
    }

    /**
     * Media durations and points in time are both passed as long milliseconds here: a value
     * shorter than one day is formatted as a duration, anything else as a date.
     */
    public static String format(long value) {
        if (Math.abs(value) < DAY_MILLIS) {
            return formatDuration(value);
        }
        return formatDate(value);
    }

    /**
     * pattern is a SimpleDateFormat pattern, for example "yyyy-MM-dd HH:mm".
     */
    public static String format(long time, String pattern) {
        return formatWith("pattern:" + pattern, time);
    }

    public static String formatDate(long time, String pattern) {
        return format(time, pattern);
    }

    /**
     * Medium date without the time, for example "Jan 5, 2024".
     */
    public static String formatDate(long time) {
        return formatWith("date", time);
    }

    /**
     * Short time of day, for example "2:05 PM" or "14:05" depending on the language.
     */
    public static String formatTime(long time) {
        return formatWith("time", time);
    }

    /**
     * Full date with the weekday, for example "Friday, January 5, 2024".
     */
    public static String formatDay(long time) {
        return formatWith("day", time);
    }

    /**
     * The month's name alone, for example "January"; callers add the year themselves.
     */
    public static String formatMonth(long time) {
        return formatWith("month", time);
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. Rounded to the nearest second;
     * negative values count as 0.
     */
    public static String formatDuration(long millis) {
        long seconds = (Math.max(millis, 0) + 500) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(getLocale(), "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(getLocale(), "%02d:%02d", minutes, secs);
    }

    /**
     * True on any day of the holiday table, in the default time zone. A time of 0 or less is an
     * unknown date.
     */
    public static boolean isHoliday(long time) {
        return isMainHoliday(time) || contains(OTHER_HOLIDAYS, monthDay(time));
    }

    public static boolean isMainHoliday(long time) {
        return contains(MAIN_HOLIDAYS, monthDay(time));
    }

    private static int monthDay(long time) {
        if (time <= 0) {
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static boolean contains(int[] days, int monthDay) {
        for (int day : days) {
            if (day == monthDay) {
                return true;
            }
        }
        return false;
    }

    /**
     * DateFormat instances are not thread-safe, so formatting stays inside the lock; stories are
     * built on background threads while the UI formats on the main thread.
     */
    private static synchronized String formatWith(String key, long time) {
        DateFormat format = cache.get(key);
        if (format == null) {
            format = create(key, getLocale());
            cache.put(key, format);
        }
        return format.format(new Date(time));
    }

    private static DateFormat create(String key, Locale locale) {
        switch (key) {
            case "date":
                return DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
            case "time":
                return DateFormat.getTimeInstance(DateFormat.SHORT, locale);
            case "day":
                return DateFormat.getDateInstance(DateFormat.FULL, locale);
            case "month":
                // "LLLL" is the stand-alone month name, the nominative form in languages that
                // inflect it
                return new SimpleDateFormat("LLLL", locale);
            default:
                return new SimpleDateFormat(key.substring("pattern:".length()), locale);
        }
    }

    private static synchronized Locale getLocale() {
        if (locale == null) {
            locale = GallerySettings.getInstance().isUseEnglish() ? Locale.ENGLISH : Locale.getDefault();
        }
        return locale;
    }
}
