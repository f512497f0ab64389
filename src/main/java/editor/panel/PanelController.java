/*
 * Builds the filter, color and adjust panels once over the same outer view and sticker view, and
 * shows a chosen subset of them as tabs over a ViewPager in the lower container. setMode picks the
 * panels and titles from a mode code, ties the tabs to the pages and opens a starting page. Later
 * page changes update currentPanel. refreshPanels uses currentPanel to ask only that panel to show
 * its seek bar, and asks every panel to hide its bar when the container is hidden. The cancel
 * button hands off to the activity's back handling.
 */
package editor.panel;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import util.DensityUtils;

import adapter.PanelPagerAdapter;

import drawable.IndicatorDrawable;

import panel.BasePanel2;

import model.BackgroundItem;

import java.util.ArrayList;
import java.util.List;

import editor.ActivityNavigator;

import media.album.photo.gallery.R;

public class PanelController implements View.OnClickListener {
    /**
     * panels and titles are parallel lists, rebuilt by each setMode and indexed by tab and page
     * position.
     */
    private final List<BasePanel2> panels = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Null until setMode or a page change sets it; isCurrentPanelActive needs it set.
     */
    private BasePanel2 currentPanel;

    private PhotoEditorActivity activity;

    private FilterPanel filterPanel;

    private ColorPanel colorPanel;

    private AdjustPanel adjustPanel;


    private ViewGroup container;
    private StickerView stickerView;
    private ExtendTabLayout tabLayout;
    private NoScrollViewPager viewPager;

    public PanelController(PhotoEditorActivity activity, View view, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        container = view.findViewById(R.id.layout_lower);
        // Returning true consumes every touch on the container, so touches do not fall through to
        // views beneath the panel.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((View) container.findViewById(R.id.cancel)).setOnClickListener(this);
        tabLayout = container.findViewById(R.id.tab_layout);
        viewPager = container.findViewById(R.id.viewpager_panel);
        // All three panels are built here whatever the mode; setMode only chooses which of them
        // appear.
        filterPanel = new FilterPanel(activity, view, stickerView);
        colorPanel = new ColorPanel(activity, view, stickerView);
        adjustPanel = new AdjustPanel(activity, view, stickerView);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPanel = panels.get(position);
                refreshPanels(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * With showSeekBar true the current panel is asked to show its bar and every other panel to
     * hide its own; with false every panel hides its bar. Panels of other types are skipped.
     */
    private void refreshPanels(boolean showSeekBar) {
        if (showSeekBar) {
            for (BasePanel2 basePanel : this.panels) {
                if (basePanel == this.currentPanel) {
                    if (basePanel instanceof FilterPanel) {
                        ((FilterPanel) basePanel).setSeekBarVisible(true);
                    } else if (basePanel instanceof ColorPanel) {
                        ((ColorPanel) basePanel).setSeekBarVisible(true);
                    } else if (basePanel instanceof AdjustPanel) {
                        ((AdjustPanel) basePanel).setSeekBarVisible(true);
                    }
                } else if (basePanel instanceof FilterPanel) {
                    ((FilterPanel) basePanel).setSeekBarVisible(false);
                } else if (basePanel instanceof ColorPanel) {
                    ((ColorPanel) basePanel).setSeekBarVisible(false);
                } else if (basePanel instanceof AdjustPanel) {
                    ((AdjustPanel) basePanel).setSeekBarVisible(false);
                }
            }
            return;
        }
        for (BasePanel2 basePanel2 : this.panels) {
            if (basePanel2 instanceof FilterPanel) {
                ((FilterPanel) basePanel2).setSeekBarVisible(false);
            } else if (basePanel2 instanceof ColorPanel) {
                ((ColorPanel) basePanel2).setSeekBarVisible(false);
            } else if (basePanel2 instanceof AdjustPanel) {
                ((AdjustPanel) basePanel2).setSeekBarVisible(false);
            }
        }
    }
    public boolean isPanelShown() {
        // isShown also needs every ancestor to be visible, so this is false while the container or
        // any parent is hidden.
        return this.container != null && this.container.isShown();
    }

    public boolean isCurrentPanelActive() {
        return this.currentPanel.isActive();
    }

    /**
     * Modes 100 to 102 build tabs from the configured tab items, mapping item types 0, 1 and 2 to
     * the filter, color and adjust panels, and open on that same panel. Modes 103 to 105 show only
     * that one panel under a fixed title. Any other code leaves panels and titles empty and
     * currentPanel unchanged.
     */
    public void setMode(int type) {
        this.panels.clear();
        this.titles.clear();
        if (type == 100 || type == 101 || type == 102) {
            for (BackgroundItem actionItem : ActivityNavigator.getInstance().getConfig().getTabItems()) {
                if (actionItem.getType() == 0) {
                    this.panels.add(this.filterPanel);
                } else if (actionItem.getType() == 1) {
                    this.panels.add(this.colorPanel);
                } else if (actionItem.getType() == 2) {
                    this.panels.add(this.adjustPanel);
                }
                this.titles.add(this.activity.getString(actionItem.getNameId()));
            }
        } else if (type == 103) {
            this.panels.add(this.filterPanel);
            this.titles.add(this.activity.getString(R.string.filter_custom));
        } else if (type == 104) {
            this.panels.add(this.colorPanel);
            this.titles.add(this.activity.getString(R.string.pip_select_color));
        } else if (type == 105) {
            this.panels.add(this.adjustPanel);
            this.titles.add(this.activity.getString(R.string.adjust));
        }
        this.tabLayout.setOnConfigureTabListener(new ExtendTabLayout.OnConfigureTabListener() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View inflate = LayoutInflater.from(PanelController.this.activity).inflate(R.layout.view_tab_item2, tab.view, false);
                TextView textView = inflate.findViewById(R.id.title);
                textView.setText(PanelController.this.titles.get(position));
                // A single panel's tab is styled as a plain heading in the matcolor color, with 16
                // sp text and no background.
                if (PanelController.this.panels.size() == 1) {
                    textView.setTextColor(ContextCompat.getColor(PanelController.this.activity, R.color.matcolor));
                    textView.setTextSize(16.0f);
                    inflate.setBackground(null);
                }
                tab.setCustomView(inflate);
            }
        });
        // Several panels get a 60 by 2 dp indicator; a single panel gets a fully transparent
        // ColorDrawable, so no indicator shows.
        if (this.panels.size() > 1) {
            this.tabLayout.setSelectedTabIndicator(new IndicatorDrawable(this.activity, DensityUtils.dp2px(this.activity, 60.0f), DensityUtils.dp2px(this.activity, 2.0f)));
        } else {
            this.tabLayout.setSelectedTabIndicator(new ColorDrawable(0));
        }
        PanelPagerAdapter panelPagerAdapter = new PanelPagerAdapter(this.activity, this.panels, this.titles);
        this.viewPager.setAdapter(panelPagerAdapter);
        // Swiping and animated page changes are off, so pages change only through tab taps or
        // setCurrentItem.
        this.viewPager.setScrollEnabled(false);
        this.viewPager.setSmoothScrollEnabled(false);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // currentPanel is set directly before setCurrentItem, so it is already correct when
        // setCurrentItem runs. Example: mode 101 with configured tabs filter, color, adjust opens
        // on index 1.
        if (type == 100) {
            FilterPanel filterPanel2 = this.filterPanel;
            this.currentPanel = filterPanel2;
            this.viewPager.setCurrentItem(this.panels.indexOf(filterPanel2));
            return;
        }
        if (type == 101) {
            ColorPanel colorPanel2 = this.colorPanel;
            this.currentPanel = colorPanel2;
            this.viewPager.setCurrentItem(this.panels.indexOf(colorPanel2));
            return;
        }
        if (type == 102) {
            AdjustPanel adjustPanel2 = this.adjustPanel;
            this.currentPanel = adjustPanel2;
            this.viewPager.setCurrentItem(this.panels.indexOf(adjustPanel2));
            return;
        }
        if (type == 103) {
            FilterPanel filterPanel3 = this.filterPanel;
            this.currentPanel = filterPanel3;
            this.viewPager.setCurrentItem(this.panels.indexOf(filterPanel3));
            return;
        }
        if (type == 104) {
            ColorPanel colorPanel3 = this.colorPanel;
            this.currentPanel = colorPanel3;
            this.viewPager.setCurrentItem(this.panels.indexOf(colorPanel3));
            return;
        }
        if (type == 105) {
            AdjustPanel adjustPanel3 = this.adjustPanel;
            this.currentPanel = adjustPanel3;
            this.viewPager.setCurrentItem(this.panels.indexOf(adjustPanel3));
        }
    }
    /**
     * GONE takes the container out of the layout. The seek bars then follow: only the current
     * panel's bar is asked to show when the container is shown, and all hide otherwise.
     */
    public void setPanelVisible(boolean show) {
        if (show) {
            this.container.setVisibility(View.VISIBLE);
        } else {
            this.container.setVisibility(View.GONE);
        }
        refreshPanels(show);
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
