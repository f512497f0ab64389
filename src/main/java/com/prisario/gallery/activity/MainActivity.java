/*
 * Hosts the four main gallery pages in a ViewPager and routes toolbar, menu, back and result
 * events to whichever page is current. setupPages builds the pages and their titles in the same
 * order. A page-change listener keeps currentPresenter, the saved tab and the toolbar menu in
 * step, and most delegating methods rely on currentPresenter being set. At start, run loads images
 * and a count from HideDBManager on BackgroundExecutor and applies both on the UI thread.
 * Receivers, the tracker, the media repository and the event bus are registered in initData and
 * released in onDestroy, together with every page.
 */
package com.prisario.gallery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import gallery.adapter.ItemPagerAdapter;

import app.database.AlbumDataManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.receiver.DataChangeReceiver;
import com.prisario.gallery.receiver.LocaleChangeReceiver;
import com.lfj.common.view.navigation.NavigationLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.lb.library.AndroidUtil;

import app.util.AppHolder;
import util.ClassUtils;
import util.KeyboardUtils;
import util.ToastUtils;

import app.data.HideDBManager;
import data.MediaRepository;

import app.dialog.OptionPickerDialog;

import app.event.MainThreadEventBus;
import app.event.ResumeEvent;
import app.event.ViewRefreshEvent;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import app.album.AdManager;
import app.album.AlbumHelper;

import app.menu.MenuItem2;
import app.menu.MenuPopupBase;

import app.gallery.page.AlbumGroupPage;
import app.gallery.page.BaseGalleryPresenter;
import app.gallery.page.BasePage;
import app.gallery.page.HomePage;
import app.gallery.page.ImageListPage2;
import app.gallery.page.StoryFragment;

import permission.PermissionChecker;

import recovery.InstanceStateHelper;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.ResourceIdsGroupTwo;
import app.ids.StringRes;

import tracker.ActivityTracker;

import app.common.AppConfig;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.common.ViewUtils;

public class MainActivity extends BasePreviewActivity implements Runnable, MenuPopupBase.MenuItemListener {
    private ViewFlipper contentFlipper;
    private NavigationLayout navigationLayout;
    private MyViewPager viewPager;
    /**
     * Pages in tab order (photos, albums, story, home); each is cast to BaseGalleryPresenter when
     * selected.
     */
    private List pages;
    private BaseGalleryPresenter currentPresenter;
    private int startPage;
    /**
     * Set by run from the HideDBManager image count and checked before opening the collage menu.
     */
    private int selectedCount;
    private ViewGroup secondaryContainer;
    /**
     * Set by markNeedsRefresh and consumed on the next onResume.
     */
    private boolean needsRefresh;

    private void setupPages() {
        // Copies the reverse-order setting into AppConfig before any page is built.
        AppConfig.reverseOrder = GallerySettings.getInstance().isPicReverse();
        ImageListPage2 mediaPage = new ImageListPage2(this);
        AlbumGroupPage albumPage = new AlbumGroupPage(this);
        HomePage homePage = new HomePage(this);
        StoryFragment storyFragment = new StoryFragment(this);

        List titles = new ArrayList<>(3);
        titles.add(getString(StringRes.photosPageTitle));
        titles.add(getString(StringRes.albumsPageTitle));
        titles.add(getString(StringRes.storyPageTitle));
        titles.add(getString(StringRes.homePageTitle));

        pages = new ArrayList<>(3);
        pages.add(mediaPage);
        pages.add(albumPage);
        pages.add(storyFragment);
        pages.add(homePage);

        ItemPagerAdapter pagerAdapter = new ItemPagerAdapter(pages, titles);
        // With four pages, a limit of 3 keeps every page within range of whichever one is
        // selected, so no page is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On each tab change, dialogs close, the presenter and saved tab switch, and the
                // menu is rebuilt before the page refreshes: photos for 0, albums for 1, and the
                // default menu for story and home.
                dismissAllDialogs();
                currentPresenter = (BaseGalleryPresenter) pages.get(position);
                GallerySettings.getInstance().setType(position);
                if (toolbar != null) {
                    toolbar.getMenu().clear();
                    switch (position) {
                        case 0:
                            inflateToolbarMenu(ResourceIdsGroupTwo.photosMenu);
                            break;
                        case 1:
                            inflateToolbarMenu(ResourceIdsGroupTwo.albumsMenu);
                            break;
                        default:
                            inflateToolbarMenu(ResourceIdsGroupTwo.defaultMenu);
                            break;
                    }
                    tintToolbarChildren();
                }
                currentPresenter.onRefreshed();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        navigationLayout.setupWithViewPager(viewPager);
        int lastTab = GallerySettings.getInstance().getType();
        // ViewPager does not report the already-current page 0 as selected, so for tab 0 the
        // presenter is set directly. Any other saved tab is selected through a posted call, which
        // fires the listener and replaces the photos menu inflated below.
        if (lastTab != 0) {
            viewPager.post(() -> viewPager.setCurrentItem(lastTab, false));
        } else {
            currentPresenter = (BaseGalleryPresenter) pages.get(lastTab);
        }
        if (toolbar != null) {
            toolbar.setTitle("");
            inflateToolbarMenu(ResourceIdsGroupTwo.photosMenu);
        }
    }

    /**
     * Hit test in screen coordinates with strict bounds. For a view at (100, 200) sized 50 by 40,
     * a touch is inside only for x between 100 and 150 and y between 200 and 240, with the edges
     * excluded.
     */
    private boolean isTouchInside(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int width = view.getWidth();
        int height = view.getHeight();
        return x > left && x < left + width && y > top && y < top + height;
    }

    private void updateImageList(List list) {
        ImageActions.deleteExpired(this, list, null);
    }

    @Override
    public List getImageEntities() {
        // This getter and the next two delegate to currentPresenter and need it to be set.
        return currentPresenter.buildActionItems();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // The feedback dialog is offered only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            AdManager.showFeedbackDialog(this);
        }
        startPage = GallerySettings.getInstance().getLastTabIndex();
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        }
        contentFlipper = rootView.findViewById(ResourceIds.mainViewFlipper);
        navigationLayout = contentFlipper.findViewById(ResourceIds.navigationLayout);
        secondaryContainer = contentFlipper.findViewById(ResourceIds.secondaryContainer);
        viewPager = rootView.findViewById(ResourceIds.mainViewPager);
        setupPages();
        // Runs run on a background thread.
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public List getSelectedEntities() {
        return currentPresenter.buildOverflowItems();
    }

    @Override
    public List getGroups() {
        return currentPresenter.getExtraItems();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityMain;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Each registration here is undone in onDestroy; the base initData runs after them.
        DataChangeReceiver.getInstance().register(this);
        LocaleChangeReceiver.getInstance().register(this);
        ActivityTracker.getInstance().register(this);
        MediaRepository.getInstance().register(getApplicationContext());
        InstanceStateHelper.getInstance().onCreate(this, savedInstanceState);
        MainThreadEventBus.getInstance().register(this);
        return super.initData(savedInstanceState);
    }

    @Override
    protected boolean isEdgeToEdge() {
        return false;
    }

    @Override
    public boolean isEntryActivity() {
        return true;
    }

    @Override
    public boolean isBackgroundCapable() {
        return true;
    }

    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View view) {
        // Collage needs a selectedCount of at least 1 and otherwise shows the no-images toast; the
        // collage menu is opened with an empty list.
        if (menuItem.getTitleId() == StringRes.collageMenu) {
            if (selectedCount < 1) {
                ToastUtils.show(this, StringRes.noImagesMessage);
                return;
            } else {
                ImageActions.showCollageMenu(this, new ArrayList());
                return;
            }
        }
        if (menuItem.getTitleId() == StringRes.videoMakerMenu) {
            ImageActions.openVideoMakerApp(this);
        } else if (menuItem.getTitleId() == StringRes.excludeAlbumMenu) {
            ExcludeAlbumActivity.start(this);
        } else if (menuItem.getTitleId() == StringRes.securityMenu) {
            AndroidUtil.start(this, SecuritySettingActivity.class);
        } else if (menuItem.getTitleId() == StringRes.previewAllMenu) {
            // Loads all sorted images off the UI thread. On the UI thread they are flattened with
            // getImagesFromGroups and previewed, or the no-images toast is shown when nothing
            // remains.
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getAllImagesSorted();
                runOnUiThread(() -> {
                    if (AlbumHelper.getImagesFromGroups(images).isEmpty()) {
                        ToastUtils.show(this, StringRes.noImagesMessage);
                    } else {
                        showPreviewGroup(AlbumHelper.getImagesFromGroups(images), null);
                    }
                });
            });
        } else if (menuItem.getTitleId() == StringRes.settingsMenu) {
            SettingActivity.start(this);
        } else if (currentPresenter != null) {
            currentPresenter.onMenuItemClick(menuItem, view);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A tap outside a focused text field hides the keyboard and drops focus; the event is
        // still dispatched normally either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (focused instanceof EditText && !isTouchInside(ev.getRawX(), ev.getRawY(), focused)) {
                KeyboardUtils.hideKeyboard(viewPager, this);
                focused.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onImageEntityChanged(ImageEntity imageEntity) {
        // Stores the current page's position for the entity in the inherited state field.
        state = currentPresenter.findPosition(imageEntity);
    }

    /**
     * True when the page at the pager's current index is not in edit mode, or when that list entry
     * is null.
     */
    public boolean isCurrentPageIdle() {
        BaseGalleryPresenter presenter = (BaseGalleryPresenter) pages.get(viewPager.getCurrentItem());
        if (presenter != null) {
            return !presenter.isEditable();
        }
        return true;
    }

    public void setSelectedCount(int count) {
        this.selectedCount = count;
    }

    public void setShowSecondary(boolean show) {
        // Showing the secondary bar locks pager swipes, replaces any earlier view in the container
        // with the current page's toolbar view, and flips to child 1. Hiding flips back to child 0
        // and unlocks swipes.
        viewPager.setScrollable(!show);
        if (show) {
            View toolbarView = currentPresenter.getToolbarView();
            secondaryContainer.removeAllViews();
            secondaryContainer.addView(toolbarView);
            contentFlipper.setDisplayedChild(1);
        } else {
            contentFlipper.setDisplayedChild(0);
        }
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2 and 3 notify the presenter whatever the result. Codes 6, 7 and 8 do so only with
        // RESULT_OK.
        if (requestCode == 3 || requestCode == 2) {
            if (currentPresenter != null) {
                currentPresenter.onBackPressed();
                return;
            }
            return;
        }
        if (resultCode == RESULT_OK && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
            if (currentPresenter != null) {
                currentPresenter.onBackPressed();
                return;
            }
            return;
        }
        // Request 2001 posts a refresh only on API 30 or later, and only once all-files access is
        // granted.
        if (requestCode == 2001 && Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
            MainThreadEventBus.getInstance().post(ViewRefreshEvent.create());
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the preview layout, then to the current page. Only when neither
        // consumes it is the exit interstitial shown, after which every activity in AppHolder is
        // finished.
        boolean handled = previewLayout != null && previewLayout.handleBack();
        if (!handled && (currentPresenter == null || !currentPresenter.onBackPressed())) {
            AdManager.showInterstitialExit(this, () -> {
                AppConfig.exitRequested = false;
                AppHolder.getInstance().finishAll();
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches every page, not only the current one.
        for (BasePage page : (List<BasePage>) pages) {
            page.detach();
        }
        MediaRepository.getInstance().unregister(getApplicationContext());
        DataChangeReceiver.getInstance().unregister(this);
        LocaleChangeReceiver.getInstance().unregister(this);
        ActivityTracker.getInstance().unregister(this);
        MainThreadEventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A repeated tap is swallowed; every path returns true, so the item always counts as
        // handled.
        if (ViewUtils.isDoubleClick()) {
            return true;
        }
        if (item.getItemId() == ResourceIds.menuSearch) {
            AndroidUtil.start(this, SearchActivity.class);
        } else if (currentPresenter != null) {
            currentPresenter.onMenuItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On API 34 or later, request 2000 reloads the media repository if either the visual-media
        // permissions or the legacy media permissions are held.
        if (Build.VERSION.SDK_INT >= 34 && requestCode == 2000
                && (PermissionChecker.hasPermissions(this, BaseActivity.VISUAL_MEDIA_PERMISSION)
                || PermissionChecker.hasPermissions(this, BaseActivity.MEDIA_PERMISSIONS_LEGACY))) {
            MediaRepository.getInstance().reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainThreadEventBus.getInstance().post(ResumeEvent.create());
        AdManager.showResumeAd(this);
        // The flag is cleared before acting, so one markNeedsRefresh causes at most one exit from
        // select mode, and only while the albums page is current.
        if (needsRefresh) {
            needsRefresh = false;
            if (currentPresenter instanceof AlbumGroupPage) {
                ((AlbumGroupPage) currentPresenter).exitSelectMode();
            }
        }
    }

    public void inflateToolbarMenu(int menuRes) {
        // Clearing first keeps items from piling up, because inflateMenu adds to the existing
        // menu.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
        MenuItem itemMore = toolbar.getMenu().findItem(ResourceIds.menuMore);
        View actionView;
        // Only a menu whose more item has an action view gets the picker. A tap that is not a
        // double click opens OptionPickerDialog with this activity as listener, so picks arrive in
        // onMenuItemClick.
        if (itemMore != null && (actionView = itemMore.getActionView()) != null) {
            actionView.setOnClickListener(v -> {
                if (ViewUtils.isDoubleClick()) return;
                OptionPickerDialog.newInstance(
                        MainActivity.this, MainActivity.this, currentPresenter.getMenuItems()).show();
            });
        }
    }

    @Override
    public void run() {
        List images = AlbumDataManager.getInstance().loadImages();
        int hiddenCount = HideDBManager.getInstance().countImages();
        runOnUiThread(() -> {
            updateImageList(images);
            setSelectedCount(hiddenCount);
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Plain startActivity calls also reach here, with request code -1. After the launch, the
        // ad flag is set when the target class is a subclass of BaseActivity.
        super.startActivityForResult(intent, requestCode, options);
        ComponentName component = intent.getComponent();
        if (component != null && ClassUtils.isSubclassOf(component.getClassName(), BaseActivity.class)) {
            AdManager.setAdShown(true);
        }
    }

    public void markNeedsRefresh() {
        needsRefresh = true;
    }
}
