package curve;

/** The curve a tone-curve edit changes: all channels together, or red, green or blue alone. */
public enum CurveChannel {
    RGB, R, G, B
}
