/*
 * Hosts filter, effect and glitch page panels in a tabbed pager that the user cannot swipe, shown
 * as a menu panel of the multi-fit editor. setupTabs must run before use: it rebuilds the panel
 * and title lists for a tab code, styles the tabs, wires the pager and sets currentPanel. Page
 * changes, onShow and onHide call updateVisibility so only the current page is marked visible, and
 * back presses are forwarded to currentPanel.
 */
package app.editor.multifit;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import adapter.PanelPagerAdapter;
import app.ids.ColorRes;
import app.ids.LayoutRes;
import app.ids.ResourceIds;
import app.ids.StringRes;
import base.BasePagePanel;
import drawable.TabIndicatorDrawable;
import menu.BaseMenuPanel;
import model.BackgroundItem;
import editor.ActivityNavigator;
import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class TabPanel extends BaseMenuPanel implements View.OnClickListener {
  /**
   * panels and titles are parallel lists: pager position i shows panels[i] under titles[i].
   */
  private final List panels = new ArrayList();
  private final List titles = new ArrayList();
  private GlitchPanel colorPanel;
  private FilterPanel resourcePanel;
  private EffectPanel shaderPanel;
  private ExtendTabLayout tabLayout;
  private NoScrollViewPager viewPager;
  private MultiFitActivity activity;
  private MultiFitConfigure configure;
  /**
   * Null until setupTabs picks a start page or a page is selected; onBackPressed dereferences it.
   */
  private BasePagePanel currentPanel;

  public TabPanel(MultiFitActivity activity, MultiFitConfigure configure) {
    super(activity);
    this.activity = activity;
    this.configure = configure;
    // The three page panels are created once here and reused across setupTabs calls.
    initViews();
  }

  public void initViews() {
    ((ImageView) rootView.findViewById(ResourceIds.tabClose)).setOnClickListener(this);
    tabLayout = rootView.findViewById(ResourceIds.tabLayout);
    viewPager = rootView.findViewById(ResourceIds.viewPager);
    resourcePanel = new FilterPanel(activity, configure);
    shaderPanel = new EffectPanel(activity, configure);
    colorPanel = new GlitchPanel(activity, configure);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Marks the new page visible and every other page hidden; panels of none of the three
        // known types are skipped.
        currentPanel = (BasePagePanel) panels.get(position);
        for (Object obj : panels) {
          BasePagePanel panel = (BasePagePanel) obj;
          if (panel == currentPanel) {
            if (panel instanceof FilterPanel) {
              ((FilterPanel) panel).updateVisibility(true);
            } else if (panel instanceof EffectPanel) {
              ((EffectPanel) panel).updateVisibility(true);
            } else if (panel instanceof GlitchPanel) {
              ((GlitchPanel) panel).updateVisibility(true);
            }
          } else if (panel instanceof FilterPanel) {
            ((FilterPanel) panel).updateVisibility(false);
          } else if (panel instanceof EffectPanel) {
            ((EffectPanel) panel).updateVisibility(false);
          } else if (panel instanceof GlitchPanel) {
            ((GlitchPanel) panel).updateVisibility(false);
          }
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  public void setupTabs(int tab) {
    // Clearing both lists first makes each call replace the tabs rather than append to them.
    panels.clear();
    titles.clear();
    // Codes 100 to 102 show every configured background item in the navigation manager's order and
    // differ only in which page opens first; 103 to 105 show one panel alone; any other code
    // leaves both lists empty.
    if (tab == 100 || tab == 101 || tab == 102) {
      List<BackgroundItem> backgroundList = ActivityNavigator.getInstance().getNavigationManager().getBackgroundItems();
      for (BackgroundItem backgroundItem : backgroundList) {
        // Item type 0 maps to the filter panel, 1 to effect and 2 to glitch.
        if (backgroundItem.getType() == 0)
          panels.add(resourcePanel);
        else if (backgroundItem.getType() == 1)
          panels.add(shaderPanel);
        else if (backgroundItem.getType() == 2)
          panels.add(colorPanel);
        titles.add(activity.getString(backgroundItem.getNameId()));
      }
    } else if (tab == 103) {
      panels.add(resourcePanel);
      titles.add(activity.getString(StringRes.filter));
    } else if (tab == 104) {
      panels.add(shaderPanel);
      titles.add(activity.getString(StringRes.effect));
    } else if (tab == 105) {
      panels.add(colorPanel);
      titles.add(activity.getString(StringRes.glitch));
    }

    tabLayout.setOnConfigureTabListener(new ExtendTabLayout.OnConfigureTabListener() {
      @Override
      public void onConfigureTab(TabLayout.Tab tab, int position) {
        View view = LayoutInflater.from(activity).inflate(LayoutRes.tabItem, tab.view, false);
        TextView tv = view.findViewById(ResourceIds.tabTitle);
        tv.setText((CharSequence) titles.get(position));
        // a single tab is shown as a plain title
        if (panels.size() == 1) {
          tv.setTextColor(ContextCompat.getColor(activity, ColorRes.tabTitle));
          tv.setTextSize(16);
          view.setBackground(null);
        }
        tab.setCustomView(view);
      }
    });
    // The indicator is drawn only when there is more than one tab; code 104, for example, gives
    // one panel and a transparent indicator.
    if (panels.size() > 1) {
      tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtils.dp2px(activity, 60.0f), DensityUtils.dp2px(activity, 2.0f)));
    } else {
      tabLayout.setSelectedTabIndicator(new ColorDrawable(Color.TRANSPARENT));
    }
    PanelPagerAdapter panelPagerAdapter = new PanelPagerAdapter(activity, panels, titles);
    viewPager.setAdapter(panelPagerAdapter);
    // Swiping and smooth scrolling are off, so pages change only through the tabs.
    viewPager.setScrollEnabled(false);
    viewPager.setSmoothScrollEnabled(false);
    tabLayout.setupWithViewPager(viewPager);
    // indexOf finds the chosen panel's position in the list just built: with items of types 1, 0,
    // 2 and code 100 the filter panel opens at position 1.
    if (tab == 100) {
      currentPanel = resourcePanel;
      viewPager.setCurrentItem(panels.indexOf(resourcePanel));
    } else if (tab == 101) {
      currentPanel = shaderPanel;
      viewPager.setCurrentItem(panels.indexOf(shaderPanel));
    } else if (tab == 102) {
      currentPanel = colorPanel;
      viewPager.setCurrentItem(panels.indexOf(colorPanel));
    } else if (tab == 103) {
      currentPanel = resourcePanel;
      viewPager.setCurrentItem(panels.indexOf(resourcePanel));
    } else if (tab == 104) {
      currentPanel = shaderPanel;
      viewPager.setCurrentItem(panels.indexOf(shaderPanel));
    } else if(tab == 105){
      currentPanel = colorPanel;
      viewPager.setCurrentItem(panels.indexOf(colorPanel));
    }
  }

  @Override
  public int getPanelHeight() {
    // Fixed 158dp height converted to pixels for the current density.
    return DensityUtils.dp2px(activity, 158.0f);
  }

  @Override
  protected int getLayoutId() {
    return LayoutRes.tabPanel;
  }

  @Override
  public void onClick(View v) {
    // Only the close button is registered for clicks, so any click here closes the menu.
    activity.hideMenu();
  }

  @Override
  public void onHide() {
    if (currentPanel instanceof FilterPanel) {
      ((FilterPanel) currentPanel).updateVisibility(false);
    } else if (currentPanel instanceof EffectPanel) {
      ((EffectPanel) currentPanel).updateVisibility(false);
    } else if (currentPanel instanceof GlitchPanel) {
      ((GlitchPanel) currentPanel).updateVisibility(false);
    }
  }

  @Override
  public boolean onBackPressed() {
    return currentPanel.onBackPressed();
  }

  @Override
  public void onShow() {
    // Every page refreshes, visible or not, and then only the current one is marked visible.
    for (Object obj : panels) {
      ((BasePagePanel) obj).refresh();
    }
    if (currentPanel instanceof FilterPanel) {
      ((FilterPanel) currentPanel).updateVisibility(true);
    } else if (currentPanel instanceof EffectPanel) {
      ((EffectPanel) currentPanel).updateVisibility(true);
    } else if (currentPanel instanceof GlitchPanel) {
      ((GlitchPanel) currentPanel).updateVisibility(true);
    }
  }
}
