package navigatorapi;

import android.content.Context;

/** Supplies an IndicatorNavigator's tabs: their number, their titles and the indicator. */
public abstract class NavigatorAdapter {
    public abstract int getCount();

    public abstract PagerIndicator createIndicator(Context context);

    public abstract PagerTitleView getTitleView(Context context, int index);
}
