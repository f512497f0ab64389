/*
 * Hosts a menu panel whose four sub-panels (ratio, border, blur, shape) sit as pages of a pager
 * that can't be swiped, so it is switched only through its tab row or selectPage. All views are
 * wired in initViews, which the constructor calls. Each sub-panel's index in the panels list comes
 * from the order they are added, and setPanelValue and refreshPanels reach the blur, border and
 * shape panels by those indexes. Each page change resets the activity's edit state and hides the
 * content of every page except the selected one.
 */
package collage.panel;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import adapter.PanelPagerAdapter;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;
import menu.BaseMenuPanel;
import panel.BasePanel2;
import util.DensityUtils;
import app.view.ViewCapture;
import drawable.TabIndicatorDrawable;

public class CollageEffectPanel extends BaseMenuPanel {
    private CollageActivity activity;
    private CollageView collageView;
    private CollageParentView parentView;
    private List panels;
    private TabLayout tabLayout;
    private List titles;
    private NoScrollViewPager viewPager;

    public CollageEffectPanel(CollageActivity collageActivity, CollageView collageView2, CollageParentView collageParentView) {
        super(collageActivity);
        this.activity = collageActivity;
        this.collageView = collageView2;
        this.parentView = collageParentView;
        // initViews runs last because it reads activity and collageView, which must already be
        // assigned.
        initViews();
    }

    /**
     * Page indexes follow the add order in initViews: 0 ratio, 1 border, 2 blur, 3 shape.
     */
    public void selectPage(int i) {
        this.viewPager.setCurrentItem(i);
    }

    /**
     * Index 2 holds the BlurPanel, so changing the add order in initViews breaks this cast.
     */
    public void setPanelValue(int i) {
        ((BlurPanel) this.panels.get(2)).setValue(i);
    }

    @Override
    public int getPanelHeight() {
        return DensityUtils.dp2px(this.activity, 200.0f);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.collageEffectPanelLayout;
    }

    /**
     * Relies on rootView from the base class. The close button resets the edit state first, then
     * hides the menu panel.
     */
    public void initViews() {
        ((ImageView) this.rootView.findViewById(ResourceIds.menuCloseButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollageEffectPanel.this.activity.resetEditState();
                CollageEffectPanel.this.activity.hideMenuPanel();
            }
        });
        this.tabLayout = (TabLayout) this.rootView.findViewById(ResourceIds.tabLayout);
        this.viewPager = (NoScrollViewPager) this.rootView.findViewById(ResourceIds.viewPager);
        RatioPanel ratioPanel = new RatioPanel(this.activity);
        BorderPanel borderPanel = new BorderPanel(this.activity, this.collageView);
        BlurPanel blurPanel = new BlurPanel(this.activity, this.collageView);
        ShapePanel shapePanel = new ShapePanel(this.activity, this.collageView);
        // With four pages, a limit of 3 keeps the views of all other pages alive whichever page is
        // selected.
        this.viewPager.setOffscreenPageLimit(3);
        this.panels = new ArrayList();
        this.panels.add(ratioPanel);
        this.panels.add(borderPanel);
        this.panels.add(blurPanel);
        this.panels.add(shapePanel);
        // Titles are kept in the same order as panels, and the adapter pairs them by index.
        this.titles = new ArrayList();
        this.titles.add(this.activity.getString(StringRes.ratioTitle));
        this.titles.add(this.activity.getString(StringRes.borderTitle));
        this.titles.add(this.activity.getString(StringRes.blurTitle));
        this.titles.add(this.activity.getString(StringRes.shapeTitle));
        PanelPagerAdapter panelPagerAdapter = new PanelPagerAdapter(this.activity, this.panels, this.titles);
        this.viewPager.setAdapter(panelPagerAdapter);
        // Swiping is off, so pages change only through the tabs or selectPage.
        this.viewPager.setScrollEnabled(false);
        this.viewPager.setSmoothScrollEnabled(false);
        this.tabLayout.setupWithViewPager(this.viewPager);
        TabLayout tabLayout2 = this.tabLayout;
        CollageActivity collageActivity = this.activity;
        tabLayout2.setSelectedTabIndicator(new TabIndicatorDrawable(collageActivity, DensityUtils.dp2px(collageActivity, 60.0f), DensityUtils.dp2px(this.activity, 2.0f)));
        ViewCapture.attach(this.tabLayout);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Edit state is reset on every tab change. Only the selected panel's view stays
                // visible; the others are set to GONE, so they take no space.
                CollageEffectPanel.this.activity.resetEditState();
                for (int i2 = 0; i2 < CollageEffectPanel.this.panels.size(); i2++) {
                    ((BasePanel2) CollageEffectPanel.this.panels.get(i2)).getContentView().setVisibility(i2 == i ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Only the border (1) and shape (3) panels are refreshed. Ratio and blur are left as they are.
     */
    public void refreshPanels() {
        ((BasePanel2) this.panels.get(1)).refresh();
        ((BasePanel2) this.panels.get(3)).refresh();
    }
}
