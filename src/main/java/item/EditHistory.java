package item;

/**
 * What the user changed on one photo of a freestyle collage: its turn and mirroring, and its
 * border (style colour, 0: none; custom: picked from the photo rather than from the swatches;
 * progress 0..100: the border's width).
 */
public class EditHistory {
    /** The turn in degrees, clockwise; a touch turns it freely, rotate() by quarter turns. */
    public float rotation;
    protected boolean flippedHorizontally;
    protected boolean flippedVertically;
    private int styleColor;
    private boolean styleColorCustom;
    private int styleProgress = 50;

    /** A quarter turn clockwise. */
    public void rotate() {
        rotation += 90;
    }

    public void flipHorizontal() {
        flippedHorizontally = !flippedHorizontally;
    }

    public void flipVertical() {
        flippedVertically = !flippedVertically;
    }

    public int getStyleColor() {
        return styleColor;
    }

    public boolean isStyleColorCustom() {
        return styleColorCustom;
    }

    public void setStyleColor(int color, boolean custom) {
        styleColor = color;
        styleColorCustom = custom;
    }

    public int getStyleProgress() {
        return styleProgress;
    }

    public void setStyleProgress(int progress) {
        styleProgress = progress;
    }
}
