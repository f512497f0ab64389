package navigatorapi;

/** The mark under (or behind) the selected tab; told where the tab it marks lies, in px. */
public interface PagerIndicator {
    void onPositionChanged(float left, float right);
}
