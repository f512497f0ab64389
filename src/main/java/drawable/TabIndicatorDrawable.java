package drawable;

import android.content.Context;

/** The editors' tab indicator: IndicatorDrawable's bar (width and height in pixels) under the selected tab. */
public class TabIndicatorDrawable extends IndicatorDrawable {
    public TabIndicatorDrawable(Context context, int width, int height) {
        super(context, width, height);
    }
}
