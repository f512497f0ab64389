package app.format;

/**
 * Story types written by StoryBuilder; a type is also the story's id. A built-in type's hundreds
 * digit is its group: 1 the daily pass (DAILY_GROUP), 2 the weekly time pass (TIME_GROUP), 3 the
 * address pass (ADDRESS_GROUP), so HideDBManager.deleteStory(group) clears the types with
 * type / 100 == group. Custom stories get types above TransitionConstants.customTypeBase.
 * TransitionConstants maps these types to their titles and date texts.
 */
public final class StoryType {
    public static final int DAILY_GROUP = 1;
    public static final int TIME_GROUP = 2;
    public static final int ADDRESS_GROUP = 3;

    /** The day one year ago. */
    public static final int YEAR_AGO_TODAY = 101;

    /** The fullest day of the last seven days. */
    public static final int LAST_WEEK = 201;
    /** Mondays to Fridays, one type each (WEEKDAY_START is Monday). */
    public static final int WEEKDAY_START = 202;
    public static final int HOLIDAY_MAIN = 207;
    public static final int HOLIDAY_OTHER = 208;
    /** The fullest weekend of this month a year and two years ago. */
    public static final int WEEKEND_LAST_YEAR = 209;
    public static final int WEEKEND_TWO_YEARS_AGO = 210;
    /** Weekdays and weekends of the month five months ago, and of the month before it. */
    public static final int MONTH_WEEKDAYS = 211;
    public static final int MONTH_WEEKENDS = 212;
    public static final int PREVIOUS_MONTH_WEEKDAYS = 213;
    public static final int PREVIOUS_MONTH_WEEKENDS = 214;
    /** Up to three calendar years, newest first. */
    public static final int YEAR_START = 215;
    /** The month of the oldest image. */
    public static final int OLDEST_MONTH = 218;
    /** Six single months: two months ago, three of last year, two of the year before. */
    public static final int MONTH_START = 219;
    /** The fullest month of the last four years. */
    public static final int TOP_MONTH = 225;
    /** The fullest quarters of the last four years. */
    public static final int QUARTER_START = 226;
    public static final int QUARTER_END = 229;
    /** The fullest weeks (one per month) of the last three years. */
    public static final int WEEK_START = 230;
    public static final int WEEK_END = 234;
    /** The fullest days since 1 January of last year. */
    public static final int DAY_GROUP_START = 235;
    public static final int DAY_GROUP_END = 239;

    /** Trips: runs of two to ten consecutive days with 20 or more images. */
    public static final int TRIP_START = 301;
    public static final int TRIP_END = 305;
    /** Seasons of this and last year. */
    public static final int SEASON_START = 306;
    public static final int SEASON_END = 309;
    /** Up to four September-to-December months of the last two years. */
    public static final int AUTUMN_START = 310;
    /** Two days of May or June. */
    public static final int SPRING_START = 314;
    /** Up to five places, one year of images each. */
    public static final int PLACE_START = 316;
    public static final int PLACE_END = 320;

    private StoryType() {
    }
}
