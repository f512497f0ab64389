package values;

import adjust.AdjustFilter;
import adjust.CurveFilter;
import effect.AdjustableItem;
import filter.Filter;

/** Reads and sets the slider value of the adjust panel's filters, and formats it. */
public final class FilterValues {
    private FilterValues() {
    }

    public static int getValue(Filter filter) {
        return filter instanceof AdjustableItem ? ((AdjustableItem) filter).getLevel() : 0;
    }

    public static void setValue(Filter filter, int value) {
        if (filter instanceof AdjustableItem) {
            ((AdjustableItem) filter).setLevel(value);
        }
    }

    public static int getDefaultValue(Filter filter) {
        return filter instanceof AdjustableItem ? ((AdjustableItem) filter).getDefaultLevel() : 0;
    }

    public static boolean isDefault(Filter filter) {
        if (filter instanceof CurveFilter) {
            return ((CurveFilter) filter).isIdentity();
        }
        return getValue(filter) == getDefaultValue(filter);
    }

    /** Two-sided sliders run from -100 to 100. */
    public static boolean isBidirectional(Filter filter) {
        return filter instanceof AdjustFilter && ((AdjustFilter) filter).isBidirectional();
    }

    /** Positive two-sided values carry a plus sign: 12 shows "+12". */
    public static String formatValue(int value, boolean bidirectional) {
        return bidirectional && value > 0 ? "+" + value : String.valueOf(value);
    }
}
