/*
 * Sends a ViewPager's page-change callbacks to a MagicIndicator, so scroll offsets and selections
 * reach it, then tells the indicator which page is showing when they are bound.
 */
package indicator;

import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.view.magicindicator.MagicIndicator;

/** Makes a MagicIndicator follow a ViewPager. */
public final class IndicatorHelper {
    private IndicatorHelper() {
    }

    public static void bind(MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
        // The listener hears only later page changes, so the page already showing is passed to the
        // indicator once here.
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
