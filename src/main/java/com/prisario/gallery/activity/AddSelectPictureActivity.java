/*
 * Builds a two-tab picker for adding items to the album held in groupEntity. The image tab is a
 * GroupGalleryPage and the album tab an AlbumPickerPage, and both share one SelectionManager that
 * is put into select mode up front. Swiping is turned off, so tabs change through the indicator's
 * title clicks. Each selection change comes back to onCountChanged, which updates the toolbar
 * title and decides whether select-all shows as selected for the current tab. The done button
 * opens SelectionCountDialog2, where the user chooses to move or copy into the album. A successful
 * result sets RESULT_OK and ends the activity.
 */
package com.prisario.gallery.activity;

import app.album.SelectionManager;
import app.common.AppConfig;
import app.common.ImageActions;
import app.dialog.SelectionCountDialog2;
import app.gallery.page.AlbumPickerPage;
import app.gallery.page.BasePage;
import app.gallery.page.GroupGalleryPage;
import res.Layouts;
import app.ids.StringRes;
import res.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import theme.Theme;
import theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.magicindicator.MagicIndicator;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.lb.library.AndroidUtil;

import util.DensityUtils;
import util.ToastUtils;
import util.ColorStateUtils;

import gallery.adapter.ItemPagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import navigator.IndicatorNavigator;

import indicator.IndicatorHelper;

import indicators.LineIndicator;

import navigatorapi.NavigatorAdapter;
import navigatorapi.PagerIndicator;
import navigatorapi.PagerTitleView;

import titles.TitleView;

import android.util.TypedValue;

import theme.ThemeConfig;

public class AddSelectPictureActivity extends BasePreviewActivity implements View.OnClickListener, SelectionManager.SelectionListener {
    private MyViewPager viewPager;
    /**
     * Page at index 0 of the pager.
     */
    private GroupGalleryPage imagePage;
    /**
     * Page at index 1; it can either list albums or, while isInPicker() is true, show a picker for
     * chosen groups.
     */
    private AlbumPickerPage videoPage;
    private List pages;
    private ItemPagerAdapter pagerAdapter;
    private MagicIndicator indicator;
    private ImageView selectButton;
    private ImageView doneButton;
    private TextView titleView2;
    /**
     * Shared by both pages, so a selection made on one tab still counts after switching to the
     * other.
     */
    private SelectionManager selectionManager;
    private GroupEntity groupEntity;

    public static void start(BaseActivity activity, GroupEntity groupEntity, int albumType) {
        Intent intent = new Intent(activity, AddSelectPictureActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("data_type", albumType);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activityAddSelectPicture;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        View rootview = getLayoutInflater().inflate(Layouts.selectToolbar, null);
        // The custom toolbar view fills the whole toolbar.
        toolbar.addView(rootview, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        selectButton = rootview.findViewById(ViewIds.toolbarSelectAll);
        selectButton.setOnClickListener(this);
        doneButton = rootview.findViewById(ViewIds.toolbarDone);
        doneButton.setOnClickListener(this);
        titleView2 = rootview.findViewById(ViewIds.toolbarTitle);

        indicator = findViewById(ViewIds.tabIndicator);
        viewPager = findViewById(ViewIds.viewPager);
        applyBottomInset(viewPager);
        // Turning off swiping leaves the indicator's title clicks as the way to change tabs.
        viewPager.setScrollable(false);
        initViewPager();
        // Must follow initViewPager: PagerTitleAdapter reads pagerAdapter, which only exists once
        // initViewPager has run.
        initIndicator();
    }

    private void initViewPager() {
        // May be null; the title is then only set once something is selected.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        if (groupEntity != null)
            titleView2.setText(getString(StringRes.titleFormat, groupEntity.getBucketName()));
        int albumType = getIntent().getIntExtra("data_type", AppConfig.DEFAULT_DATA_TYPE);
        selectionManager = new SelectionManager();
        // Select mode is on from the start, so taps on either page select items straight away.
        selectionManager.setSelectMode(true);
        selectionManager.setListener(this);
        imagePage = new GroupGalleryPage(this, selectionManager, groupEntity, albumType);
        videoPage = new AlbumPickerPage(this, selectionManager, groupEntity, albumType);
        // List order fixes the page indices used elsewhere: 0 for images and 1 for albums.
        pages = new ArrayList(2);
        pages.add(imagePage);
        pages.add(videoPage);
        List titles = new ArrayList(2);
        titles.add(getString(StringRes.imagesTab));
        titles.add(getString(StringRes.albumsTab));
        pagerAdapter = new ItemPagerAdapter(pages, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The select-all state depends on which tab is showing, so it is recomputed for
                // the newly selected page with the unchanged count.
                if (selectionManager != null && selectionManager.getSelected() != null) {
                    onCountChanged(selectionManager.getSelected().size());
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initIndicator() {
        indicator.setBackground(createBackground());
        IndicatorNavigator navigator = new IndicatorNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new PagerTitleAdapter(this));
        indicator.setNavigator(navigator);
        IndicatorHelper.bind(indicator, viewPager);
    }

    private Drawable createBackground() {
        Theme tintColor = ThemeManager.getInstance().getTheme();
        // The 26dp radius matches the indicator's round radius, so the sliding line sits inside
        // the rounded background.
        int radius = DensityUtils.dp2px(this, 26);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        // Picks one of two fixed fill colors depending on whether the current theme is dark.
        if (tintColor.isDark()) {
            drawable.setColor(0xFFF9F9F9);
        }else {
            drawable.setColor(452984831);
        }
        return drawable;
    }

    private void updateSelectState(boolean state) {
        selectButton.setSelected(state);
    }

    @Override
    public void onCountChanged(int selectedCount) {
        if (selectedCount == 0) {
            if (groupEntity != null)
                titleView2.setText(getString(StringRes.titleFormat, groupEntity.getBucketName()));
            selectButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        } else {
            titleView2.setText(getString(StringRes.selectedCountFormat, selectedCount));
            selectButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        }
        // The select-all button reflects whether every item of the current page is selected
        if (videoPage.isInPicker() && viewPager.getCurrentItem() == 1) {
            // The count check comes first: with 3 items selected and 5 in the picker's groups it
            // yields false without calling containsAllSelected; only when the count is large
            // enough does containment decide.
            updateSelectState(selectedCount >= videoPage.getSelectedCount() ? selectionManager.containsAllSelected(videoPage.getSelectedGroups()) : false);
            // Refreshes the image page so its checks match selections made in the picker.
            imagePage.refresh();
        } else {
            if (viewPager.getCurrentItem() == 1) {
                // A null album list counts as not all selected.
                boolean e = videoPage.getAlbumList() != null && selectedCount >= videoPage.getAlbumList().size() && selectionManager.containsAllSelected(videoPage.getAlbumList());
                updateSelectState(e);
            } else {
                // Same pattern for the image tab: the cheap count comparison runs first, then the
                // full containment check.
                boolean e = selectedCount >= imagePage.getCount() && selectionManager.containsAllSelected(imagePage.getItems());
                updateSelectState(e);
                if (videoPage.isInPicker()) {
                    // An open picker on the other tab is refreshed so its checks stay in sync with
                    // changes made here.
                    videoPage.refreshPicker();
                }
            }
        }
    }

    @Override
    public void onDataChanged() {
        // Both pages are redrawn because they share the selection.
        imagePage.refresh();
        videoPage.refreshPicker();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        if (groupEntity != null)
            titleView2.setText(getString(StringRes.titleFormat, groupEntity.getBucketName()));
        selectButton.setSelected(false);
    }

    public void updateGroup(GroupEntity group) {
        // Hands the chosen group to the album page, which shows it in its picker.
        videoPage.loadGroup(group);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeConfig themeConfig = (ThemeConfig) theme;
        doneButton.setColorFilter(themeConfig.getTintColor());
        ImageViewCompat.setImageTintList(selectButton, ColorStateUtils.createTintList(themeConfig.getPrimaryColor(), themeConfig.getTintColor()));
    }

    @Override
    public void onBackPressed() {
        // Back goes first to an open preview, then to the album tab when it is showing, and only
        // then closes the activity.
        if (previewLayout == null || !previewLayout.handleBack()) {
            if (viewPager.getCurrentItem() == 1 && videoPage != null && videoPage.onBackPressed()) {
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ViewIds.toolbarSelectAll) {
            if (videoPage.isInPicker() && viewPager.getCurrentItem() == 1) {
                // With the picker open on the album tab, select-all toggles the picker's groups:
                // it deselects them when all are selected and selects them otherwise.
                selectionManager.setSelectedAll(videoPage.getSelectedGroups(), !selectionManager.containsAllSelected(videoPage.getSelectedGroups()));
                videoPage.refreshPicker();
            } else {
                // On the album tab, clearing happens only when every listed album is already
                // selected.
                if (viewPager.getCurrentItem() == 1 && selectionManager.containsAllSelected(videoPage.getAlbumList())) {
                    selectionManager.clearSelected();
                } else {
                    if (viewPager.getCurrentItem() == 1 && !selectionManager.containsAllSelected(videoPage.getAlbumList())) {
                        // replaceSelected swaps the current selection for the full album list
                        // instead of adding to it.
                        selectionManager.replaceSelected(videoPage.getAlbumList());
                    } else {
                        // On the image tab the toggle works on the page's items in the same way.
                        if (selectionManager.containsAllSelected(imagePage.getItems())) selectionManager.clearSelected();
                        else selectionManager.replaceSelected(imagePage.getItems());
                    }

                }

                // Redraws the image page after any of these select-all changes.
                imagePage.refresh();
            }
        } else {
            if (v.getId() == ViewIds.toolbarDone) {
                if (selectionManager.getSelected().isEmpty()) {
                    ToastUtils.show(this, getString(StringRes.selectAtLeastOne));

                    return;
                }
                // The selection and the album are captured in locals that the dialog callbacks use
                // later.
                List list = selectionManager.getSelected();
                GroupEntity group = groupEntity;
                new SelectionCountDialog2(this, list.size(), groupEntity.getBucketName(), moveAlbum -> {
                    if (moveAlbum)
                        ImageActions.moveToAlbum(AddSelectPictureActivity.this, list, group, (result) -> {
                            if (result) {
                                setResult(Activity.RESULT_OK);
                                // On a false result neither branch does anything, so the screen
                                // stays open for another try.
                                AndroidUtil.end(AddSelectPictureActivity.this);
                            }
                        });
                    else
                        ImageActions.copyToAlbum(AddSelectPictureActivity.this, list, group, (result) -> {
                            if (result) {
                                setResult(Activity.RESULT_OK);
                                AndroidUtil.end(AddSelectPictureActivity.this);
                            }
                        });

                }).show();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Detaches each page before the base teardown; pages stays null if initViewPager never
        // ran.
        if (pages != null) {
            Iterator iterator = pages.iterator();
            while (iterator.hasNext()) {
                BasePage basePage = (BasePage) iterator.next();
                basePage.detach();
            }
        }
        super.onDestroy();
    }

    /**
     * Feeds the tab indicator: one title per pager page plus a single rounded line that marks the
     * current tab.
     */
    static class PagerTitleAdapter extends NavigatorAdapter {
        final AddSelectPictureActivity activity;

        PagerTitleAdapter(AddSelectPictureActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Reads pagerAdapter straight from the activity, so the count always matches the
            // pager's pages.
            return activity.pagerAdapter.getCount();
        }

        @Override
        public PagerIndicator createIndicator(Context context) {
            LineIndicator indicator = new LineIndicator(context);
            // The line width is 44dp minus twice 0dp of padding, which comes to 44dp; LineIndicator
            // itself fills the whole tab height.
            indicator.setLineWidth(DensityUtils.dp2px(context, 44) - DensityUtils.dp2px(context, 0) * 2);
            indicator.setXOffset(DensityUtils.dp2px(context, 0));
            // Same 26dp radius as the background drawn in createBackground.
            indicator.setRoundRadius((float) DensityUtils.dp2px(context, 26));
            indicator.setYOffset(DensityUtils.dp2px(context, 0));
            // The line color follows the theme chosen when the indicator is created.
            if (ThemeManager.getInstance().getTheme().isDark()) {
                indicator.setColor(0xFFEFEFEF);
            } else {
                indicator.setColor(1308622847);
            }
            return indicator;
        }

        @Override
        public PagerTitleView getTitleView(Context context, final int index) {
            TitleView titleView = new TitleView(context);
            // The page title may be null, in which case the view is left without text.
            CharSequence title = activity.pagerAdapter.getPageTitle(index);
            if (title != null) {
                titleView.setText(title.toString());
            }
            titleView.setNormalStyle();
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            Theme tintColor = ThemeManager.getInstance().getTheme();
            // The selected tab uses the theme's accent color, and the normal color depends on
            // whether the theme is dark.
            titleView.setSelectedColor(tintColor.getAccentColor());
            titleView.setNormalColor(tintColor.isDark() ? -16777216 : -1);
            // Clicking a title moves the pager to that index.
            titleView.setOnClickListener(view -> activity.viewPager.setCurrentItem(index));
            return titleView;
        }
    }
}
