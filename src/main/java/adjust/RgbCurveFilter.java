package adjust;

/** The warmth slider: moves the balance between blue (below 0) and red-yellow (above 0). */
public class RgbCurveFilter extends AdjustFilter {
    public RgbCurveFilter() {
        super(WARMTH);
    }
}
