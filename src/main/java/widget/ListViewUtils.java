package widget;

import android.widget.ListView;

public final class ListViewUtils {
    private ListViewUtils() {
    }

    /** Sets the gap between rows, given in pixels as read from a dimension. */
    public static void applyDividerHeight(ListView listView, float heightPx) {
        listView.setDividerHeight(Math.round(heightPx));
    }
}
