/*
 * Hosts a menu panel whose tabs show some mix of filter, frame and glitch sub-panels, each created
 * once in initViews and reused. setupTabs must run before the panel is used. It rebuilds the panel
 * and title lists for a mode code, builds custom tab views, picks the indicator, installs a new
 * adapter and selects the starting page, which sets currentPanel. On each page change, only the
 * current sub-panel's seek bar is shown. onShow and onHide tell the collage view whether the panel
 * is hidden, and onShow also refreshes every listed sub-panel.
 */
package collage.panel;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import adapter.PanelPagerAdapter;
import app.ids.ColorRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;
import menu.BaseMenuPanel;
import panel.BasePanel2;
import editor.ActivityNavigator;
import model.BackgroundItem;
import util.DensityUtils;
import drawable.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

public class CollageTabPanel extends BaseMenuPanel implements View.OnClickListener {
    private ExtendTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private final List panels = new ArrayList();
    private final List titles = new ArrayList();
    private CollageActivity activity;
    private CollageView collageView;
    private BasePanel2 currentPanel;
    private CollageFilterPanel filterPanel;
    private FramePanel framePanel;
    private CollageGlitchPanel glitchPanel;

    public CollageTabPanel(CollageActivity collageActivity, CollageView collageView2) {
        super(collageActivity);
        this.activity = collageActivity;
        this.collageView = collageView2;
        initViews();
    }

    /**
     * Builds the three sub-panels once. The close button uses this class's onClick, which hides
     * the menu panel. Tabs are filled later, in setupTabs.
     */
    public void initViews() {
        ((ImageView) this.rootView.findViewById(ResourceIds.menuCloseButton)).setOnClickListener(this);
        this.tabLayout = (ExtendTabLayout) this.rootView.findViewById(ResourceIds.tabLayout);
        this.viewPager = (NoScrollViewPager) this.rootView.findViewById(ResourceIds.viewPager);
        this.filterPanel = new CollageFilterPanel(this.activity, this.collageView);
        this.framePanel = new FramePanel(this.activity, this.collageView);
        this.glitchPanel = new CollageGlitchPanel(this.activity, this.collageView);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // currentPanel follows the selected page, and onHide, onShow and onBackPressed act
                // on it.
                CollageTabPanel.this.currentPanel = (BasePanel2) CollageTabPanel.this.panels.get(i);
                // Each sub-panel type has its own setSeekBarVisible, so the cast picks the right
                // one: true for the selected panel, false for every other.
                for (BasePanel2 basePanel2 : (List<BasePanel2>) CollageTabPanel.this.panels) {
                    if (basePanel2 == CollageTabPanel.this.currentPanel) {
                        if (basePanel2 instanceof CollageFilterPanel) {
                            ((CollageFilterPanel) basePanel2).setSeekBarVisible(true);
                        } else if (basePanel2 instanceof FramePanel) {
                            ((FramePanel) basePanel2).setSeekBarVisible(true);
                        } else if (basePanel2 instanceof CollageGlitchPanel) {
                            ((CollageGlitchPanel) basePanel2).setSeekBarVisible(true);
                        }
                    } else if (basePanel2 instanceof CollageFilterPanel) {
                        ((CollageFilterPanel) basePanel2).setSeekBarVisible(false);
                    } else if (basePanel2 instanceof FramePanel) {
                        ((FramePanel) basePanel2).setSeekBarVisible(false);
                    } else if (basePanel2 instanceof CollageGlitchPanel) {
                        ((CollageGlitchPanel) basePanel2).setSeekBarVisible(false);
                    }
                }
            }
        });
    }

    public void setupTabs(int i) {
        // Both lists are cleared and refilled in place, so every call starts from an empty tab
        // set.
        this.panels.clear();
        this.titles.clear();
        // 100-102 show every configured tab, 103-105 show a single tab only
        if (i == 100 || i == 101 || i == 102) {
            for (BackgroundItem backgroundItem : (List<BackgroundItem>) ActivityNavigator.getInstance().getNavigationManager().getBackgroundItems()) {
                // Type 0 maps to the filter panel, 1 to the frame panel and 2 to the glitch panel.
                // A title is added for each background item.
                if (backgroundItem.getType() == 0) {
                    this.panels.add(this.filterPanel);
                } else if (backgroundItem.getType() == 1) {
                    this.panels.add(this.framePanel);
                } else if (backgroundItem.getType() == 2) {
                    this.panels.add(this.glitchPanel);
                }
                this.titles.add(this.activity.getString(backgroundItem.getNameId()));
            }
        } else if (i == 103) {
            this.panels.add(this.filterPanel);
            this.titles.add(this.activity.getString(StringRes.filterTitle));
        } else if (i == 104) {
            this.panels.add(this.framePanel);
            this.titles.add(this.activity.getString(StringRes.frameTitle));
        } else if (i == 105) {
            this.panels.add(this.glitchPanel);
            this.titles.add(this.activity.getString(StringRes.glitchTitle));
        }
        // Each tab gets a custom view from the tab item layout, with its title taken from the list
        // at the same index. With only one panel, the title is styled as a plain heading: a fixed
        // text color, size 16 and no background.
        this.tabLayout.setOnConfigureTabListener(new ExtendTabLayout.OnConfigureTabListener() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int i) {
                View inflate = LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.tabItemLayout, tab.view, false);
                TextView textView = (TextView) inflate.findViewById(ResourceIds.tabTitle);
                textView.setText((CharSequence) CollageTabPanel.this.titles.get(i));
                if (CollageTabPanel.this.panels.size() == 1) {
                    textView.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorRes.singleTabTextColor));
                    textView.setTextSize(16.0f);
                    inflate.setBackground(null);
                }
                tab.setCustomView(inflate);
            }
        });
        // An indicator is drawn only when there is more than one tab. ColorDrawable(0) is fully
        // transparent.
        if (this.panels.size() > 1) {
            this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DensityUtils.dp2px(this.activity, 60.0f), DensityUtils.dp2px(this.activity, 2.0f)));
        } else {
            this.tabLayout.setSelectedTabIndicator(new ColorDrawable(0));
        }
        // A new adapter is installed on each call so the pager picks up the rebuilt lists.
        PanelPagerAdapter panelPagerAdapter = new PanelPagerAdapter(this.activity, this.panels, this.titles);
        this.viewPager.setAdapter(panelPagerAdapter);
        this.viewPager.setScrollEnabled(false);
        this.viewPager.setSmoothScrollEnabled(false);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Codes 100 and 103 start on the filter panel, 101 and 104 on the frame panel, and 102 and
        // 105 on the glitch panel. indexOf finds that panel's page in the rebuilt list, which is 0
        // for the single-tab codes. If the panel is not in the list, indexOf gives -1 and
        // ViewPager clamps it to the first page.
        if (i == 100) {
            this.currentPanel = this.filterPanel;
            this.viewPager.setCurrentItem(this.panels.indexOf(this.currentPanel));
        } else if (i == 101) {
            this.currentPanel = this.framePanel;
            this.viewPager.setCurrentItem(this.panels.indexOf(this.currentPanel));
        } else if (i == 102) {
            this.currentPanel = this.glitchPanel;
            this.viewPager.setCurrentItem(this.panels.indexOf(this.currentPanel));
        } else if (i == 103) {
            this.currentPanel = this.filterPanel;
            this.viewPager.setCurrentItem(this.panels.indexOf(this.currentPanel));
        } else if (i == 104) {
            this.currentPanel = this.framePanel;
            this.viewPager.setCurrentItem(this.panels.indexOf(this.currentPanel));
        } else if (i == 105) {
            this.currentPanel = this.glitchPanel;
            this.viewPager.setCurrentItem(this.panels.indexOf(this.currentPanel));
        }
    }

    @Override
    public int getPanelHeight() {
        // The tab panel is 158 dp tall, converted to pixels.
        return DensityUtils.dp2px(this.activity, 158.0f);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.collageTabPanelLayout;
    }

    @Override
    public void onClick(View view) {
        this.activity.hideMenuPanel();
    }

    @Override
    public void onHide() {
        // Setting the flag alone does not redraw the view, so invalidate follows.
        this.collageView.setPanelHidden(true);
        this.collageView.invalidate();
        BasePanel2 basePanel2 = this.currentPanel;
        // Hides the seek bar of the current sub-panel only, matching the one shown for it in
        // onShow.
        if (basePanel2 instanceof CollageFilterPanel) {
            ((CollageFilterPanel) basePanel2).setSeekBarVisible(false);
        } else if (basePanel2 instanceof FramePanel) {
            ((FramePanel) basePanel2).setSeekBarVisible(false);
        } else if (basePanel2 instanceof CollageGlitchPanel) {
            ((CollageGlitchPanel) basePanel2).setSeekBarVisible(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is left to the current sub-panel, and its result is returned as is.
        return this.currentPanel.onBackPressedInPanel();
    }

    @Override
    public void onShow() {
        this.collageView.setPanelHidden(false);
        this.collageView.invalidate();
        // Every listed sub-panel is refreshed, not only the visible one, so each reflects the
        // current photo or collage state before it is seen.
        for (BasePanel2 panel : (List<BasePanel2>) this.panels) {
            panel.refresh();
        }
        BasePanel2 basePanel2 = this.currentPanel;
        if (basePanel2 instanceof CollageFilterPanel) {
            ((CollageFilterPanel) basePanel2).setSeekBarVisible(true);
        } else if (basePanel2 instanceof FramePanel) {
            ((FramePanel) basePanel2).setSeekBarVisible(true);
        } else if (basePanel2 instanceof CollageGlitchPanel) {
            ((CollageGlitchPanel) basePanel2).setSeekBarVisible(true);
        }
    }
}
