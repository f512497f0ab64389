package clean;

/**
 * Posted after each image of a compression run, with the percent of images done.
 */
public class CleanProgressEvent {
    private final int percent;

    public CleanProgressEvent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
