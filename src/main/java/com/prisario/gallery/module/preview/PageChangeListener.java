/*
 * Links ViewPager2 page selection to PreviewLayout. It reads the previous index before overwriting
 * it and posts a refresh of that old page. It then stores the new position, tells the activity the
 * current entity, repaints the info bar and tries video auto-play.
 */
package com.prisario.gallery.module.preview;

import androidx.viewpager2.widget.ViewPager2;

class PageChangeListener extends ViewPager2.OnPageChangeCallback {

    final PreviewLayout layout;

    PageChangeListener(PreviewLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPageSelected(int position) {
        int oldIndex = PreviewLayout.getCurrentIndexOf(layout);
        PreviewLayout.getViewPagerOf(layout).post(() -> PreviewLayout.getPagerAdapterOf(layout).refreshItem(oldIndex));
        PreviewLayout.setCurrentIndex(layout, position);
        PreviewLayout.getActivityOf(layout).onImageEntityChanged(PreviewLayout.getItemsOf(layout).get(position));
        PreviewLayout.refreshInfoOf(layout);
        PreviewLayout.triggerAutoPlay(layout);
    }
}
