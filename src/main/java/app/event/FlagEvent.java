/*
 * Immutable event carrying one boolean, built through create and read through isFlag.
 */
package app.event;

public class FlagEvent {
    private final boolean flag;

    private FlagEvent(boolean flag) {
        this.flag = flag;
    }

    public static FlagEvent create(boolean flag) {
        return new FlagEvent(flag);
    }

    public boolean isFlag() {
        return flag;
    }
}
