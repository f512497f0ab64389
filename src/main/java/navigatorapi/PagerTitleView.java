/*
 * Callbacks IndicatorNavigator sends each title as the selection changes.
 */
package navigatorapi;

/** One tab's title. */
public interface PagerTitleView {
    void onSelected(int index, int count);

    void onDeselected(int index, int count);
}
