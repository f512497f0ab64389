/*
 * Shows the filter, effect and glitch pages in a non-swipeable ViewPager under a tab strip, and
 * keeps only the selected page's slider row visible. initViews creates the three pages once. Each
 * setupTabs(mode) call rebuilds the page and title lists, the tab views and the pager adapter, and
 * sets currentPage, which onShow, onHide and onBackPressed read. Modes 100–102 show every tab
 * listed in the stitch config and preselect one page. Modes 103–105 show a single page. onShow
 * refreshes all pages from the view before it reveals the current page's slider.
 */
package stitch.panel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import adapter.PanelPagerAdapter;
import app.ids.ColorRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;
import drawable.TabIndicatorDrawable;
import util.DensityUtils;
import panel.BasePanel2;
import menu.BaseMenuPanel;
import editor.ActivityNavigator;
import model.BackgroundItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图模式滤镜菜单面板（分组）
 */
public class FilterTabsPanel extends BaseMenuPanel implements View.OnClickListener {

    private StitchActivity activity;
    private StitchView stitchView;
    private ExtendTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private FilterPage filterPage;
    private EffectPage effectPage;
    private GlitchPage glitchPage;
    private BasePanel2 currentPage;
    /**
     * pages and titles are parallel lists: entry i of titles labels entry i of pages. setupTabs
     * rebuilds both.
     */
    private final List<BasePanel2> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FilterTabsPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        initViews();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        ImageView backView = rootView.findViewById(ResourceIds.filterBack);
        backView.setOnClickListener(this);

        tabLayout = rootView.findViewById(ResourceIds.filterTabLayout);
        viewPager = rootView.findViewById(ResourceIds.filterViewPager);

        filterPage = new FilterPage(activity, stitchView);
        effectPage = new EffectPage(activity, stitchView);
        glitchPage = new GlitchPage(activity, stitchView);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The pager position indexes pages directly, because the adapter was built from
                // this same list.
                currentPage = (BasePanel2) pages.get(position);
                // The current page's slider row is shown and the rows of all other pages are
                // hidden, so at most one slider appears above the pager.
                for (BasePanel2 page : pages) {
                    if (page == currentPage) {
                        if (page instanceof FilterPage) {
                            ((FilterPage) page).setPanelVisible(true);
                        } else if (page instanceof EffectPage) {
                            ((EffectPage) page).setPanelVisible(true);
                        } else if (page instanceof GlitchPage) {
                            ((GlitchPage) page).setPanelVisible(true);
                        }
                    } else {
                        if (page instanceof FilterPage) {
                            ((FilterPage) page).setPanelVisible(false);
                        } else if (page instanceof EffectPage) {
                            ((EffectPage) page).setPanelVisible(false);
                        } else if (page instanceof GlitchPage) {
                            ((GlitchPage) page).setPanelVisible(false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 设置标题和页面
     *
     * @param mode 100~102 显示全部分组，103~105 只显示单个页面
     */
    public void setupTabs(int mode) {
        // The lists are cleared first so that repeated calls do not build up duplicate pages and
        // titles.
        pages.clear();
        titles.clear();
        if (mode == 100 || mode == 101 || mode == 102) {
            for (BackgroundItem descriptor : (List<BackgroundItem>) ActivityNavigator.getInstance().getStitchConfig().getFilterTabs()) {
                // Descriptor type 0 maps to the filter page, 1 to the effect page and 2 to the
                // glitch page. The title comes from the descriptor's name id.
                if (descriptor.getType() == 0) {
                    pages.add(filterPage);
                } else if (descriptor.getType() == 1) {
                    pages.add(effectPage);
                } else if (descriptor.getType() == 2) {
                    pages.add(glitchPage);
                }
                titles.add(activity.getString(descriptor.getNameId()));
            }
        } else if (mode == 103) {
            pages.add(filterPage);
            titles.add(activity.getString(StringRes.filterTitle));
        } else if (mode == 104) {
            pages.add(effectPage);
            titles.add(activity.getString(StringRes.effectTitle));
        } else if (mode == 105) {
            pages.add(glitchPage);
            titles.add(activity.getString(StringRes.glitchTitle));
        }
        // Each tab gets a custom view with its title. When there is only one page, the title is
        // styled as a 16 sp header with no background, so the strip looks like a heading.
        tabLayout.setOnConfigureTabListener((tab, position) -> {
            View customTabView = LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.tabItem, tab.view, false);
            TextView tvTitle = customTabView.findViewById(ResourceIds.tabTitle);
            tvTitle.setText(titles.get(position));
            if (pages.size() == 1) {
                tvTitle.setTextColor(ContextCompat.getColor(activity, ColorRes.tabTitleColor));
                tvTitle.setTextSize(16);
                customTabView.setBackground(null);
            }
            tab.setCustomView(customTabView);
        });
        // Several tabs get a 60×2 dp indicator. A single tab gets a transparent one, so no
        // underline is drawn.
        if (pages.size() > 1) {
            tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtils.dp2px(activity, 60), DensityUtils.dp2px(activity, 2)));
        } else {
            tabLayout.setSelectedTabIndicator(new ColorDrawable(Color.TRANSPARENT));
        }
        PanelPagerAdapter pagerAdapter = new PanelPagerAdapter(activity, pages, titles);
        viewPager.setAdapter(pagerAdapter);
        // Swiping and animated page changes are turned off, so pages change only by tapping a tab.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        // currentPage is set directly instead of relying on the page-change listener, so onShow
        // and onHide know the page even when the listener does not fire.
        if (mode == 100) {
            currentPage = filterPage;
            viewPager.setCurrentItem(pages.indexOf(filterPage));
        } else if (mode == 101) {
            currentPage = effectPage;
            viewPager.setCurrentItem(pages.indexOf(effectPage));
        } else if (mode == 102) {
            currentPage = glitchPage;
            viewPager.setCurrentItem(pages.indexOf(glitchPage));
        } else if (mode == 103) {
            currentPage = filterPage;
            viewPager.setCurrentItem(pages.indexOf(filterPage));
        } else if (mode == 104) {
            currentPage = effectPage;
            viewPager.setCurrentItem(pages.indexOf(effectPage));
        } else if (mode == 105) {
            currentPage = glitchPage;
            viewPager.setCurrentItem(pages.indexOf(glitchPage));
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.stitchFilterMenu;
    }

    @Override
    public int getPanelHeight() {
        return DensityUtils.dp2px(activity, 158);
    }

    @Override
    public void onClick(View v) {
        activity.dismissOperation();
    }

    @Override
    public void onHide() {

        // Only the current page's slider is hidden. onPageSelected has already hidden the sliders
        // of the other pages.
        if (currentPage instanceof FilterPage) {
            ((FilterPage) currentPage).setPanelVisible(false);
        } else if (currentPage instanceof EffectPage) {
            ((EffectPage) currentPage).setPanelVisible(false);
        } else if (currentPage instanceof GlitchPage) {
            ((GlitchPage) currentPage).setPanelVisible(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is left entirely to the current page.
        return currentPage.onBackPressedInPanel();
    }

    @Override
    public void onShow() {
        // Every page reloads its selection from the current photo or the view, so tabs opened
        // later also show current values.
        for (BasePanel2 page : pages) {
            page.refresh();
        }
        if (currentPage instanceof FilterPage) {
            ((FilterPage) currentPage).setPanelVisible(true);
        } else if (currentPage instanceof EffectPage) {
            ((EffectPage) currentPage).setPanelVisible(true);
        } else if (currentPage instanceof GlitchPage) {
            ((GlitchPage) currentPage).setPanelVisible(true);
        }
    }

}
