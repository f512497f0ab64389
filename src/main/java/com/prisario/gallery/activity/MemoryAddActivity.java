/*
 * Lets the user pick photos to add to the story passed in the intent, across two pager pages that
 * share one SelectionManager, with a tab strip fed by IndicatorAdapter. Each selection count
 * change updates the header text and confirm button and refreshes the page not on screen. Confirm
 * copies the selection, stores it in the story on a background thread, posts a RangeEvent or
 * StoryChangeEvent depending on the story id, then finishes on the UI thread. initView's order
 * matters: views are found first, then the count is reset, then pages, then the indicator that
 * reads them.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.magicindicator.MagicIndicator;
import com.prisario.gallery.view.viewpager.MyViewPager;

import gallery.adapter.ItemPagerAdapter;

import app.album.AlbumHelper;
import app.album.SelectionManager;

import app.format.TransitionConstants;

import app.data.HideDBManager;

import app.event.MainThreadEventBus;
import app.event.RangeEvent;
import app.event.StoryChangeEvent;

import executor.BackgroundExecutor;

import indicator.IndicatorHelper;

import navigator.IndicatorNavigator;

import app.gallery.page.BasePage;
import app.gallery.page.MemoryPage;
import app.gallery.page.StoryPage;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import theme.Theme;
import theme.ThemeManager;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MemoryAddActivity extends BasePreviewActivity implements View.OnClickListener, SelectionManager.SelectionListener {

    /**
     * Read from the "group_entity" extra before the pages are built, because both pages are
     * constructed with it.
     */
    private Story story;
    /**
     * Blocks a second confirm while saving runs; it stays true until the activity finishes.
     */
    private boolean saving = false;
    private TextView countText;
    private ImageView confirmButton;
    private MagicIndicator indicator;
    private MyViewPager viewPager;
    private ItemPagerAdapter pagerAdapter;
    /**
     * Shared by both pages, so a selection made on one page shows on the other once that page
     * refreshes.
     */
    private SelectionManager selectionManager;
    /**
     * Index 0 is photoPage and index 1 addPage, matching the titles and the getCurrentItem checks
     * in onCountChanged and onBackPressed.
     */
    private List<BasePage> pages;

    private StoryPage addPage;
    private MemoryPage photoPage;

    /**
     * Accessor used by IndicatorAdapter; returns null before initView looks the pager up.
     */
    static MyViewPager getViewPager(MemoryAddActivity activity) {
        return activity.viewPager;
    }

    /**
     * Accessor used by IndicatorAdapter; null until initPages creates the adapter.
     */
    static ItemPagerAdapter getPagerAdapter(MemoryAddActivity activity) {
        return activity.pagerAdapter;
    }

    /**
     * Rounded rectangle behind the tabs with the same 26dp radius as the indicator line; the
     * dark-theme fill is far more opaque than the light one.
     */
    private Drawable createIndicatorBackground() {
        Theme theme = ThemeManager.getInstance().getTheme();
        int radius = DensityUtils.dp2px(this, 26.0f);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        if (theme.isDark()) {
            drawable.setColor(0x80EFEFEF);
        } else {
            drawable.setColor(0x1AFFFFFF);
        }
        return drawable;
    }


    private void initPages() {
        selectionManager = new SelectionManager();
        selectionManager.setSelectMode(true);
        // Routes onCountChanged, onDataChanged and onSelectModeChanged from the shared manager to
        // this activity.
        selectionManager.setListener(this);
        photoPage = new MemoryPage(this, selectionManager, story);
        addPage = new StoryPage(this, selectionManager, story);
        pages = new ArrayList<>(2);
        pages.add(photoPage);
        pages.add(addPage);
        List<String> titles = new ArrayList<>(2);
        titles.add(getString(StringRes.photos));
        titles.add(getString(StringRes.add));
        pagerAdapter = new ItemPagerAdapter(pages, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-running onCountChanged on a tab switch refreshes the header and the page just
                // left; the null checks cover a manager with no selection list.
                if (selectionManager != null && selectionManager.getSelected() != null) {
                    onCountChanged(selectionManager.getSelected().size());
                }
            }
        });
    }

    private void initIndicator() {
        indicator.setBackground(createIndicatorBackground());
        IndicatorNavigator navigator = new IndicatorNavigator(this);
        navigator.setAdjustMode(true);
        // IndicatorAdapter reads pagerAdapter, so this must follow initPages.
        navigator.setAdapter(new IndicatorAdapter(this));
        indicator.setNavigator(navigator);
        IndicatorHelper.bind(indicator, viewPager);
    }

    public static void start(BaseActivity activity, Story story) {
        Intent intent = new Intent(activity, MemoryAddActivity.class);
        // Same key that initView reads the story back from.
        intent.putExtra("group_entity", story);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View inflateRoot, Bundle savedInstanceState) {
        super.initView(inflateRoot, savedInstanceState);
        story = (Story) getIntent().getParcelableExtra("group_entity");
        findViewById(ResourceIds.back).setOnClickListener(this);
        confirmButton = (ImageView) findViewById(ResourceIds.confirm);
        confirmButton.setOnClickListener(this);
        countText = (TextView) findViewById(ResourceIds.countText);
        indicator = (MagicIndicator) findViewById(ResourceIds.tabIndicator);
        viewPager = (MyViewPager) findViewById(ResourceIds.viewPager);
        // Swiping between pages is turned off, leaving the tab labels' click handlers to switch
        // pages.
        viewPager.setScrollable(false);
        // Runs before any page exists so the screen opens with the confirm button hidden and the
        // add-photos prompt shown; countText and confirmButton must already be found.
        updateCount(0);
        initPages();
        initIndicator();
        saving = false;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityMemoryAdd;
    }

    @Override
    public void onCountChanged(int count) {
        updateCount(count);
        // Refresh the page that is not currently shown so its selection state stays in sync
        if (addPage.isExpanded() && viewPager.getCurrentItem() == 1) {
            photoPage.refresh();
        } else if (addPage.isExpanded() && viewPager.getCurrentItem() == 0) {
            addPage.refresh();
        }
    }

    public void addEntity(GroupEntity collection) {
        addPage.setGroup(collection);
    }

    /**
     * For example, a count of 0 hides confirm and shows the prompt; a count of 3 shows confirm and
     * the selectedCount text formatted with 3.
     */
    public void updateCount(int count) {
        if (count == 0) {
            confirmButton.setVisibility(View.GONE);
            countText.setText(StringRes.addPhotos);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            countText.setText(getString(StringRes.selectedCount, count));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is tried on the preview first, then on the add page when it is on screen, and only
        // then finishes.
        if ((this.previewLayout == null || !this.previewLayout.handleBack())) {
            if (viewPager.getCurrentItem() == 1 && addPage != null) {
                boolean handled = addPage.onBackPressed();
                if (handled) {
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResourceIds.back) {
            onBackPressed();
        } else if (v.getId() == ResourceIds.confirm) {
            if (saving) {
                return;
            }
            saving = true;
            // Copied on the UI thread so later selection changes cannot alter what the background
            // task saves.
            List<ImageEntity> selected = new ArrayList<>(selectionManager.getSelected());
            MemoryAddActivity activity = this;
            BackgroundExecutor.getInstance().execute(() -> {
                int storyId = activity.story.getId();
                HideDBManager.getInstance().addImagesToStory(selected, storyId);
                // Stories with an id below STORY_ID_LIMIT get a RangeEvent carrying the id and the
                // next index from AlbumHelper, which MemoryManagerActivity matches against its own
                // story id; other stories get a plain StoryChangeEvent.
                if (storyId < TransitionConstants.STORY_ID_LIMIT) {
                    int index = AlbumHelper.nextStoryIndex(activity.story);
                    MainThreadEventBus.getInstance().post(RangeEvent.create(storyId, index));
                } else {
                    MainThreadEventBus.getInstance().post(StoryChangeEvent.create());
                }
                // finish must run on the UI thread, so it is posted back from the executor.
                activity.runOnUiThread(() -> activity.finish());
            });
        }
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {

    }

    @Override
    protected void onDestroy() {
        // pages is null if initView never reached initPages.
        if (pages != null) {
            for (BasePage page : pages) {
                page.detach();
            }
        }
        super.onDestroy();
    }

    /**
     * Both pages are refreshed, since either may show the changed data.
     */
    @Override
    public void onDataChanged() {
        photoPage.refresh();
        addPage.refresh();
    }
}
