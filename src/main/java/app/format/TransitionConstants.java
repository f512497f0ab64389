package app.format;

/**
 * None of these fields is final, so a write anywhere changes every later read, and they cannot
 * serve as switch case labels.
 */
public abstract class TransitionConstants {
    public static int valueA = 0;        // 0x0 (0)
    public static int valueB = 1;        // 0x1 (1)
    public static int valueC = 2;        // 0x2 (2)
    public static int valueD = 3;        // 0x3 (3)
    public static int valueE = 4;        // 0x4 (4)
    public static int valueF = -1;       // 0xFFFFFFFF (-1)
    /**
     * Same values as valueA through valueE, so a comparison against one set also matches the
     * other.
     */
    public static int valueG = 0;        // 0x0 (0)
    public static int valueH = 1;        // 0x1 (1)
    public static int valueI = 2;        // 0x2 (2)
    public static int valueJ = 3;        // 0x3 (3)
    public static int valueK = 4;        // 0x4 (4)
    public static int valueL = 5;        // 0x5 (5)
    public static int valueM = 6;        // 0x6 (6)
    public static int valueN = 7;        // 0x7 (7)
    public static int valueO = 8;        // 0x8 (8)
    public static int valueP = 9;        // 0x9 (9)
    public static int valueQ = 10;         // 0xA (10)
    public static int valueR = 11;         // 0xB (11)
    public static int valueS = 13;         // 0xD (13)
    public static int valueT = 15;         // 0xF (15)
    public static int valueU = 16;         // 0x10 (16)
    public static int valueV = 17;         // 0x11 (17)
    public static int valueW = 18;         // 0x12 (18)
    public static int valueX = 19;         // 0x13 (19)
    public static int valueY = 20;         // 0x14 (20)
    public static int valueZ = 22;         // 0x16 (22)

    /**
     * Type values start at 26, above the largest value entry (22), so the two sets do not overlap.
     */
    public static int typeA = 26;         // 0x1A (26)
    public static int typeB = 27;         // 0x1B (27)
    public static int typeC = 31;         // 0x1F (31)
    public static int typeD = 32;         // 0x20 (32)
    public static int typeE = 33;         // 0x21 (33)
    public static int typeF = 34;         // 0x22 (34)
    public static int typeG = 35;         // 0x23 (35)
    public static int typeH = 36;         // 0x24 (36)
    public static int typeI = 37;         // 0x25 (37)
    public static int typeJ = 40;         // 0x28 (40)
    public static int typeK = 41;         // 0x29 (41)
    public static int typeL = 42;         // 0x2A (42)

    /**
     * Codes run from 999 to 10000 and overlap neither set above.
     */
    public static int codeM = 999;         // 0x3E7 (999)
    public static int codeN = 1000;         // 0x3E8 (1000)
    public static int codeO = 1004;         // 0x3EC (1004)
    public static int codeP = 1009;         // 0x3F1 (1009)
    public static int codeQ = 1010;         // 0x3F2 (1010)
    public static int codeR = 1019;         // 0x3FB (1019)
    public static int codeS = 1020;         // 0x3FC (1020)
    public static int codeT = 1023;         // 0x3FF (1023)
    public static int codeU = 1030;         // 0x406 (1030)
    public static int codeV = 1100;         // 0x44C (1100)
    public static int codeW = 9999;         // 0x270F (9999)
    public static int codeX = 10000;         // 0x2710 (10000)

    /**
     * Story types by how AlbumHelper titles them (see StoryType). A custom story's type is above
     * customTypeBase; a story whose id is below STORY_ID_LIMIT is built-in and becomes custom when
     * its images are changed.
     */
    public static int customTypeBase = 1000;
    public static int STORY_ID_LIMIT = 1000;
    public static int dateType = StoryType.YEAR_AGO_TODAY;
    public static int firstPatternType = StoryType.OLDEST_MONTH;
    public static int secondPatternType = StoryType.TOP_MONTH;
    /** The fullest weeks: four titles and one for the last. */
    public static int namedRangeStart = StoryType.WEEK_START;
    public static int namedFirst = StoryType.WEEK_START;
    public static int namedSecond = StoryType.WEEK_START + 1;
    public static int namedThird = StoryType.WEEK_START + 2;
    public static int namedFourth = StoryType.WEEK_START + 3;
    public static int namedRangeEnd = StoryType.WEEK_END;
    public static int placeStart = StoryType.PLACE_START;
    public static int placeEnd = StoryType.PLACE_END;
    public static int dayRangeStart = StoryType.DAY_GROUP_START;
    public static int dayRangeEnd = StoryType.DAY_GROUP_END;
    /** The autumn months. */
    public static int monthRangeStart = StoryType.AUTUMN_START;
    public static int monthRangeEnd = StoryType.AUTUMN_START + 3;
    /** Mondays to Fridays. */
    public static int titledRangeStart = StoryType.WEEKDAY_START;
    public static int titledSecond = StoryType.WEEKDAY_START + 1;
    public static int titledThird = StoryType.WEEKDAY_START + 2;
    public static int titledFourth = StoryType.WEEKDAY_START + 3;
    public static int titledRangeEnd = StoryType.WEEKDAY_START + 4;
    public static int dayType = StoryType.LAST_WEEK;
    public static int weekRangeType = StoryType.WEEKEND_LAST_YEAR;
    public static int otherWeekRangeType = StoryType.WEEKEND_TWO_YEARS_AGO;
    public static int labelFirstType = StoryType.MONTH_WEEKDAYS;
    public static int labelSecondType = StoryType.MONTH_WEEKENDS;
    public static int labelThirdType = StoryType.PREVIOUS_MONTH_WEEKDAYS;
    public static int labelFourthType = StoryType.PREVIOUS_MONTH_WEEKENDS;
    public static int periodType = StoryType.HOLIDAY_MAIN;
    public static int otherPeriodType = StoryType.HOLIDAY_OTHER;
    /** The years; the end is excluded. */
    public static int dateRangeStart = StoryType.YEAR_START;
    public static int dateRangeEnd = StoryType.YEAR_START + 3;
    /** The quarters; the end is excluded. */
    public static int dateGroupStart = StoryType.QUARTER_START;
    public static int dateGroupEnd = StoryType.QUARTER_END + 1;
    /** The single months, titled with the month's name. */
    public static int monthNameStart = StoryType.MONTH_START;
    public static int monthNameEnd = StoryType.MONTH_START + 5;
    public static int addressRangeStart = StoryType.TRIP_START;
    public static int addressRangeEnd = StoryType.TRIP_END;
    public static int seasonStart = StoryType.SEASON_START;
    public static int seasonEnd = StoryType.SEASON_END;
}
