package app.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in the context's language, built from the locale's best pattern for each field set.
 * StoryBuilder also uses them as grouping keys: formatDay, formatMonth and formatYear each include
 * the year, so equal texts mean the same day, month or year.
 */
public class DateFormatter {
    private final Locale locale;

    public DateFormatter(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }

    private String format(String skeleton, long time) {
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton);
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }

    /** For example "2024". */
    public String formatYear(long time) {
        return format("yyyy", time);
    }

    /** For example "January 2024". */
    public String formatMonth(long time) {
        return format("yyyyMMMM", time);
    }

    /** For example "Jan 5, 2024". */
    public String formatDay(long time) {
        return format("yyyyMMMd", time);
    }

    /** For example "Friday, January 5, 2024". */
    public String formatFullDate(long time) {
        return format("yyyyMMMMdEEEE", time);
    }

    /** The month and year of a story spread over a period, for example "Dec 2024". */
    public String formatPeriod(long time) {
        return format("yyyyMMM", time);
    }

    /** The header of a day's images, or of a month's when the date view is by month. */
    public String formatGroupTitle(long time) {
        return AppConfig.dateViewType == AppConfig.viewTypeMax ? formatMonth(time) : formatDay(time);
    }

    /** A search suggestion for a month's images. */
    public String formatSearchTitle(long time) {
        return formatMonth(time);
    }
}
