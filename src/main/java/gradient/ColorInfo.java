package gradient;

import java.util.Arrays;

/**
 * A swatch: a plain colour or a gradient (GradientDrawable type and orientation index, colours).
 * A plain colour is held as a two-stop gradient of that colour, so every swatch draws the same way.
 */
public class ColorInfo {
    private final int gradientType;
    private final int orientation;
    private final int[] colors;

    public ColorInfo(int orientation, int color) {
        this(0, orientation, new int[]{color, color});
    }

    public ColorInfo(int gradientType, int orientation, int[] colors) {
        this.gradientType = gradientType;
        this.orientation = orientation;
        this.colors = colors;
    }

    public int getGradientType() {
        return gradientType;
    }

    public int getOrientation() {
        return orientation;
    }

    public int[] getColors() {
        return colors;
    }

    /** The first colour; for a plain swatch its colour. */
    public int getColor() {
        return colors[0];
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColorInfo)) {
            return false;
        }
        ColorInfo other = (ColorInfo) o;
        return gradientType == other.gradientType && orientation == other.orientation && Arrays.equals(colors, other.colors);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * gradientType + orientation) + Arrays.hashCode(colors);
    }
}
