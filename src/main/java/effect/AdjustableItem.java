package effect;

import filter.Filter;

/** A filter with a level the user sets on a slider (0..100 unless a subclass says otherwise). */
public abstract class AdjustableItem extends Filter {
    private final int defaultLevel;
    private int level;

    protected AdjustableItem(int defaultLevel) {
        this.defaultLevel = defaultLevel;
        this.level = defaultLevel;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDefaultLevel() {
        return defaultLevel;
    }
}
