package collage.panel;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.Arrays;
import java.util.List;

import adapter.PanelPagerAdapter;
import media.album.photo.gallery.R;
import panel.BasePanel2;

/**
 * The selected photo layer's looks, below the collage: a filter tab (100, StickerFilterPanel) and an
 * effect tab (101, StickerAdjustPanel), each with its seek bar row above the tabs while it is shown.
 */
public class AdjustPanel {
    private final View rootView;
    private final NoScrollViewPager viewPager;
    private final StickerFilterPanel filterPanel;
    private final StickerAdjustPanel effectPanel;
    private final List<BasePanel2> panels;

    public AdjustPanel(CollageActivity activity, StickerView stickerView) {
        ViewGroup container = activity.findViewById(R.id.stickerPanelLayout);
        rootView = activity.getLayoutInflater().inflate(R.layout.k3_sticker_adjust_panel, container, false);
        rootView.setOnTouchListener((v, event) -> true);
        rootView.setVisibility(View.GONE);
        // in place before the panels are made: they look their seek bar rows up on the activity
        container.addView(rootView);
        filterPanel = new StickerFilterPanel(activity, stickerView);
        effectPanel = new StickerAdjustPanel(activity, stickerView);
        panels = Arrays.asList(filterPanel, effectPanel);
        viewPager = rootView.findViewById(R.id.stickerViewPager);
        viewPager.setAdapter(new PanelPagerAdapter(activity, panels,
                Arrays.asList(activity.getString(R.string.filterTitle), activity.getString(R.string.k3_effect))));
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        ((TabLayout) rootView.findViewById(R.id.stickerTabLayout)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSeekBar(isVisible());
            }
        });
        rootView.findViewById(R.id.stickerPanelClose).setOnClickListener(v -> activity.onBackPressed());
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /** Shown, both tabs first read the selected layer's filter and effect. */
    public void setVisible(boolean visible) {
        if (visible) {
            filterPanel.loadFromSticker();
            effectPanel.loadFromSticker();
        }
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        showSeekBar(visible);
    }

    /** index: 100 the filter tab, 101 the effect tab. */
    public void selectTab(int index) {
        viewPager.setCurrentItem(index - 100);
    }

    public boolean onBackPressed() {
        return panels.get(viewPager.getCurrentItem()).onBackPressedInPanel();
    }

    private void showSeekBar(boolean show) {
        filterPanel.updateVisibility(show && viewPager.getCurrentItem() == 0);
        effectPanel.updateVisibility(show && viewPager.getCurrentItem() == 1);
    }
}
