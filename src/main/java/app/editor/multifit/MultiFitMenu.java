/*
 * Builds the bottom menu of the multi-fit screen: a navigation bar, filled from the navigation
 * manager's items, switches among four panels stacked in one FrameLayout. Each panel is created
 * and attached on its first selection and afterwards only brought to front, so it keeps its views
 * and state across tab changes. The tab's Integer tag, not its position, picks the panel: 0 for
 * BgPanel, 1 for BorderPanel, 2 for ShadowPanel and 3 for ScalePanel. The text, title, subtitle,
 * hide and release calls go to the BgPanel only once it exists, and do nothing before that.
 */
package app.editor.multifit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import helper.NavigationBinder;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.navigation.NavigationLayout;
import editor.ActivityNavigator;
import menu.BaseMenuPanel;
import navigation.NavigationListener;
import util.DensityUtils;

public class MultiFitMenu extends BaseMenuPanel implements View.OnClickListener, NavigationListener {
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private FrameLayout contentContainer;
    private BorderPanel adjustPanel;
    private MenuGroup panelGroup;
    private NavigationLayout navigation;
    /**
     * Created with panelGroup as well as configure, unlike the other three panels.
     */
    private BgPanel filterPanel;
    private ScalePanel scalePanel;
    private ShadowPanel shadowPanel;

    public MultiFitMenu(MultiFitActivity activity, MultiFitConfigure configure) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        initViews();
    }

    /**
     * Lazy creation: the first call builds the panel and adds it to the container; later calls
     * only raise the existing view.
     */
    private void showFilterPanel() {
        if (filterPanel == null) {
            filterPanel = new BgPanel(activity, configure, panelGroup);
            filterPanel.attachToLayout(contentContainer);
            return;
        }
        filterPanel.bringToFront(contentContainer);
    }

    private void showAdjustPanel() {
        if (adjustPanel == null) {
            adjustPanel = new BorderPanel(activity, configure);
            adjustPanel.attachToLayout(contentContainer);
            return;
        }
        adjustPanel.bringToFront(contentContainer);
    }

    private void showShadowPanel() {
        if (shadowPanel == null) {
            shadowPanel = new ShadowPanel(activity, configure);
            shadowPanel.attachTo(contentContainer);
            return;
        }
        shadowPanel.bringToFront(contentContainer);
    }

    private void showScalePanel() {
        if (scalePanel == null) {
            scalePanel = new ScalePanel(activity, configure);
            scalePanel.attachTo(contentContainer);
            return;
        }
        scalePanel.bringToFront(contentContainer);
    }

    public void releasePanel() {
        if (filterPanel != null) {
            filterPanel.reload();
        }
    }

    @Override
    public int getPanelHeight() {
        // Fixed menu height of 258dp, converted to pixels for the current screen density.
        return DensityUtils.dp2px(activity, 258.0f);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.multiFitMenuLayout;
    }

    @Override
    public void onNavigationSelected(int position) {
        // Tapping the tab that is already selected does nothing.
        if (navigation.getSelectedIndex() != position) {
            navigation.setSelectedIndex(position);
            // The tab view's tag must be an Integer, because a null tag fails when it is unboxed.
            // Tags other than 0 to 3 select the tab but open no panel.
            int id = (Integer) navigation.getChildAt(position).getTag();
            if (id == 0) {
                showFilterPanel();
            } else if (id == 1) {
                showAdjustPanel();
            } else if (id == 2) {
                showShadowPanel();
            } else if (id == 3) {
                showScalePanel();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.backButton) {
            activity.onBackPressed();
        }
    }

    @Override
    public boolean isPanelEnabled() {
        // Enabled state comes from the MenuGroup built around the menu group layout.
        return panelGroup.isEnabled();
    }

    @Override
    public void hidePanel() {
        if (filterPanel != null) {
            filterPanel.hideBlurPanel();
        }
    }

    /**
     * rootView must already exist when the constructor calls this, since every lookup below goes
     * through it.
     */
    public void initViews() {
        rootView.findViewById(ResourceIds.backButton).setOnClickListener(this);
        contentContainer = (FrameLayout) rootView.findViewById(ResourceIds.menuContainer);
        panelGroup = new MenuGroup((ViewGroup) this.rootView.findViewById(ResourceIds.menuGroupLayout));
        navigation = (NavigationLayout) rootView.findViewById(ResourceIds.navigationLayout);
        navigation.setNavigationListener(this);
        NavigationBinder.bind(activity, navigation, ActivityNavigator.getInstance().getNavigationManager().getNavigationItems());

        // Selects the first tab and opens its panel directly, so a panel is visible as soon as the
        // menu is built, without any navigation callback.
        navigation.setSelectedIndex(0);
        int tabId = (int) navigation.getChildAt(0).getTag();
        if (tabId == 0) {
            showFilterPanel();
        } else if (tabId == 1) {
            showAdjustPanel();
        } else if (tabId == 2) {
            showShadowPanel();
        } else if (tabId == 3) {
            showScalePanel();
        }
    }

    /**
     * This setter and the two below forward their string to the BgPanel, and are no-ops if the
     * user never opened that tab.
     */
    public void setPanelText(String text) {
        if (filterPanel != null) {
            filterPanel.updateBlurPanel(text);
        }
    }

    public void setPanelTitle(String title) {
        if (filterPanel != null) {
            filterPanel.applyBlurImage(title);
        }
    }

    public void setPanelSubtitle(String m) {
        if (filterPanel != null) {
            filterPanel.selectGroupByName(m);
        }
    }
}
