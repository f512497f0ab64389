/*
 * Turns a zero-based month into a season number and a localized season title, with the seasons
 * swapped for the southern hemisphere.
 */
package app.format;

import app.ids.StringRes;

import app.util.AppHolder;

public abstract class MemoryUtils {
    // Season (1..4) of a zero-based month; the flag picks the northern hemisphere.
    public static int getSpanIndex(int month, boolean northern) {
        if (northern) {
            if (month >= 2 && month <= 4) {
                return 1;
            }
            if (month >= 5 && month <= 7) {
                return 2;
            }
            // Months 0, 1 and 11, and any value outside 0..11, fall through to 4; for example,
            // month 6 gives 2 here but 4 in the southern branch.
            if (month < 8 || month > 10) {
                return 4;
            }
            return 3;
        } else if (month >= 2 && month <= 4) {
            return 3;
        } else {
            if (month >= 5 && month <= 7) {
                return 4;
            }
            if (month < 8 || month > 10) {
                return 2;
            }
            return 1;
        }
    }

    /**
     * Maps the season number to its string resource; months 2 to 4 give spring in the north and
     * autumn in the south.
     */
    public static String getTitle(int month, boolean northern) {
        int spanIndex = getSpanIndex(month, northern);
        if (spanIndex == 1) {
            return AppHolder.getInstance().getContext().getString(StringRes.spring);
        }
        if (spanIndex == 2) {
            return AppHolder.getInstance().getContext().getString(StringRes.summer);
        }
        if (spanIndex == 3) {
            return AppHolder.getInstance().getContext().getString(StringRes.autumn);
        }
        if (spanIndex == 4) {
            return AppHolder.getInstance().getContext().getString(StringRes.winter);
        }
        return "";
    }
}
