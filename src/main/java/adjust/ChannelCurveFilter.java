package adjust;

/** The tint slider: moves the green channel down (below 0, towards magenta) or up. */
public class ChannelCurveFilter extends AdjustFilter {
    public ChannelCurveFilter() {
        super(TINT);
    }
}
