/*
 * Shows an image opened by Uri from an outside intent in a swipeable pager, along with the other
 * images of its album. handleIntent takes the Uri and queues run on a background executor. run
 * resolves the Uri through AlbumHelper and HideDBManager, sets currentIndex, and posts
 * showEntities to the UI thread, which fills the shared entities list and sets up the pager.
 * Actions then read entities and currentIndex through getCurrentEntity, while
 * updateControlsVisibility toggles the top and bottom bars and the system UI. Share, edit, delete
 * and More are refused when the image has no bucket id, and bus events can drop the current page.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;

import app.album.AdController;
import app.album.AdManager;
import app.album.AlbumHelper;

import app.common.AppConfig;
import app.common.DateFormatter2;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.common.ViewUtils;
import app.common.WindowBrightness;

import app.dialog.ImageInfoDialog;

import app.data.HideDBManager;

import app.event.ImageIndexEvent;

import app.ids.ColorRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import app.util.FileUtils;
import util.WindowHelper;
import util.StatusBarUtils;
import util.ToastUtils;

import app.menu.DefaultMenuItems;
import app.menu.DetailMenuPopup;
import app.menu.ImageMenuPopup;
import app.menu.MenuItem2;
import app.menu.MenuPopupBase;

import option.SelectOptions;

import theme.ThemeManager;

import theme.ThemeConfig;

import feedback.HapticFeedback;

import executor.BackgroundExecutor;

import org.greenrobot.eventbus.Subscribe;

import screen.KeepScreenOn;

import gallery.adapter.PreviewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the detail and rotate popups and as the Runnable that handleIntent
 * hands to BackgroundExecutor; the pager has no pages until that run has posted its result.
 */
public class PhotoPreviewIntentActivity extends BaseGalleryActivity implements MenuPopupBase.MenuItemListener, Runnable {
    private ViewPager2 viewPager;
    private ViewGroup bottomBar;
    private ImageView favoriteButton;
    private ViewGroup anchorView;
    private ViewGroup topBar;
    private View topShadow;
    private TextView titleText;
    private TextView dateText;
    private TextView timeText;
    private TextView pathText;
    private View overlayView;
    private PreviewAdapter pagerAdapter;
    /**
     * The same list object is given to each PreviewAdapter and is changed in place by showEntities
     * and onDataChange, which then notify the adapter.
     */
    private final ArrayList entities = new ArrayList();
    private Uri sourceUri;
    private boolean isLandscape = false;
    /**
     * Position of the shown page; run sets it from the album lookup, and onPageSelected and
     * getCurrentEntity then keep it in step with the pager.
     */
    private int currentIndex = 0;
    /**
     * Last left and right system insets applied as bottom bar padding, kept so the insets listener
     * only re-pads the bar when they change.
     */
    private int paddingLeft;
    private int paddingRight = 0;

    /**
     * Fills the title, date, time and address texts from the current page, and does nothing until
     * entities has been loaded.
     */
    private void updateInfoViews() {
        if (!entities.isEmpty() && currentIndex > -1) {
            ImageEntity entity = getCurrentEntity();
            titleText.setText(FileUtils.getFileName(entity.getPath()));


            // A taken date of 0 counts as unknown and clears both texts instead of being
            // formatted.
            if (entity.getDateTaken() != 0) {
                dateText.setText(DateFormatter2.formatDate(entity.getDateTaken()));
                timeText.setText(DateFormatter2.formatTime(entity.getDateTaken()));
            } else {
                dateText.setText("");
                timeText.setText("");
            }

            // An empty address and the literal "unknow_address" both leave the address line blank.
            if (!TextUtils.isEmpty(entity.getAddress()) && !entity.getAddress().equals("unknow_address")) {
                pathText.setText(entity.getAddress());
            } else {
                pathText.setText("");
            }
            // The selected state of the button marks an image that is not a favorite
            favoriteButton.setSelected(!entity.isFavorite());
            // Edit and More apply only to images, so they are hidden for any other media type.
            topBar.findViewById(ResourceIds.previewEdit).setVisibility(entity.isImage() ? View.VISIBLE : View.GONE);
            topBar.findViewById(ResourceIds.previewMore).setVisibility(entity.isImage() ? View.VISIBLE : View.GONE);
        }
    }

    private void initHook() {
    }

    /**
     * True only when the list is loaded and its first entry has a non-zero bucket id. The entry
     * run builds straight from a Uri is never given a bucket id, so it fails this check.
     */
    private boolean hasBucket() {
        return entities != null && !entities.isEmpty() && ((ImageEntity) entities.get(0)).getBucketId() != 0;
    }

    /**
     * Shows the overlay in portrait and hides it in landscape, returning early if the overlay is
     * not bound yet.
     */
    private void updateOverlayVisibility() {
        if (overlayView == null) {
            return;
        }

        if (isLandscape) {
            overlayView.setVisibility(View.GONE);
        } else {
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches by path, not object identity, and returns 0 when no path matches, so the pager then
     * opens at the first page.
     */
    private int indexOfEntity(ImageEntity image, List images) {
        for (int i = 0; i < images.size(); i++) {
            if (((ImageEntity) images.get(i)).getPath().equals(image.getPath())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shared by initView and onNewIntent. An intent without data ends the activity with a toast;
     * otherwise run is queued so the Uri is resolved off the UI thread.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        sourceUri = intent.getData();
        if (sourceUri == null) {
            ToastUtils.show(this, StringRes.openFailed);
            AndroidUtil.end(this);
            return;
        }

        BackgroundExecutor.getInstance().execute(this);
    }

    /**
     * Binds the preview views and routes every bar button through onStartClick; the date and time
     * lines follow the shoot-time setting.
     */
    private void initViews() {
        findViewById(ResourceIds.previewBack).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds.previewInfo).setOnClickListener(this::onStartClick);
        favoriteButton = (ImageView) findViewById(ResourceIds.previewFavorite);
        favoriteButton.setOnClickListener(this::onStartClick);
        // Both hidden-item controls are removed from this screen.
        findViewById(ResourceIds.previewHiddenAction).setVisibility(View.GONE);
        findViewById(ResourceIds.previewHiddenPanel).setVisibility(View.GONE);

        findViewById(ResourceIds.previewEdit).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds.previewDelete).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds.previewShare).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds.previewMore).setOnClickListener(this::onStartClick);

        viewPager = (ViewPager2) findViewById(ResourceIds.previewPager);

        ((SlideUpLayout) findViewById(ResourceIds.previewSlideLayout)).setCallback(new SlideUpLayout.Callback() {
            @Override
            public void onDismiss() {
                finish();
            }

            // Swipe-up opens the same info dialog as the info button, for the current page only,
            // and is ignored before loading finishes.
            @Override
            public void onShowInfo() {
                if (entities.isEmpty()) {
                    return;
                }
                List list = new ArrayList();
                list.add(getCurrentEntity());
                (ImageInfoDialog.newInstance(PhotoPreviewIntentActivity.this, list)).show(getSupportFragmentManager(), PhotoPreviewIntentActivity.this.getClass().toString());
            }
        });

        bottomBar = (ViewGroup) findViewById(ResourceIds.previewBottomBar);
        topBar = (ViewGroup) findViewById(ResourceIds.previewTopBar);
        // The top bar leaves room for the system bars only when AdController.enabled is off.
        topBar.setFitsSystemWindows(!AdController.enabled);

        anchorView = (ViewGroup) findViewById(ResourceIds.previewAnchor);
        anchorView.setVisibility(View.VISIBLE);
        topShadow = findViewById(ResourceIds.previewTopShadow);
        titleText = (TextView) findViewById(ResourceIds.previewTitle);
        dateText = (TextView) findViewById(ResourceIds.previewDate);
        timeText = (TextView) findViewById(ResourceIds.previewTime);
        boolean showShootTime = GallerySettings.getInstance().isShootTime();
        dateText.setVisibility(showShootTime ? View.VISIBLE : View.GONE);
        timeText.setVisibility(showShootTime ? View.VISIBLE : View.GONE);
        pathText = (TextView) findViewById(ResourceIds.previewAddress);
        // Only turns the address line on; when the setting is off, the view keeps the visibility
        // it already has.
        if (GallerySettings.getInstance().isShootAddress()) {
            pathText.setVisibility(View.VISIBLE);
        }
        initHook();
    }

    /**
     * Share, edit, delete and More all need an album-backed image, so without a bucket they only
     * show a not-supported toast.
     */
    private void handleMenuClick(View view) {
        if (!hasBucket()) {
            ToastUtils.show(this, StringRes.notSupported);
            return;
        }

        int id = view.getId();
        if (id == ResourceIds.previewShare) {
            ImageActions.shareImage(this, getCurrentEntity());
        } else if (id == ResourceIds.previewEdit) {
            ImageActions.editImage(this, getCurrentEntity());
        } else if (id == ResourceIds.previewDelete) {
            // The delete helper takes a list, so the current image is wrapped in a one-item list.
            List images = new ArrayList(1);
            images.add(getCurrentEntity());
            ImageActions.deleteImagesAdaptive(this, images, null, new SelectOptions(anchorView, false));
        } else if (id == ResourceIds.previewMore && bottomBar.getVisibility() == View.VISIBLE) {
            new DetailMenuPopup(this, this).show(view);
        }
    }

    /**
     * Runs on the UI thread with the list from run. It refills the shared list, builds a new
     * adapter, jumps to currentIndex without animation, and keeps currentIndex and the info texts
     * in step with swipes.
     */
    private void showEntities(List list) {
        entities.clear();
        entities.addAll(list);
        pagerAdapter = new PreviewAdapter(this, entities);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateInfoViews();
            }
        });
        // With no bucket this always hides both bars, because updateControlsVisibility takes its
        // hide branch in that case.
        updateControlsVisibility();
        updateInfoViews();
        if (!hasBucket()) {
            findViewById(ResourceIds.previewMore).setVisibility(View.GONE);
        }
    }

    /**
     * Copies the pager position into currentIndex and clamps it to the list bounds. For example,
     * position 7 with 5 entries gives index 4, and position -1 gives 0.
     */
    private ImageEntity getCurrentEntity() {
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= entities.size()) {
            currentIndex = entities.size() - 1;
        }

        if (currentIndex < 0 || currentIndex >= entities.size()) {
            return (ImageEntity) entities.get(0);
        }
        return (ImageEntity) entities.get(currentIndex);
    }

    /**
     * Works as a toggle. If the bottom bar is visible, or there is no bucket, both bars are hidden
     * and the pager gets the fixed preview background. Otherwise both bars are shown on the
     * theme's preview color, and the system bars are set by AdController.enabled and orientation.
     */
    public void updateControlsVisibility() {
        if (bottomBar.getVisibility() == View.VISIBLE || !hasBucket()) {
            bottomBar.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
            viewPager.setBackgroundColor(getResources().getColor(ColorRes.previewBackground));
            if (AdController.enabled) {
                hideStatusBar();
                return;
            } else if (isLandscape) {
                hideNavigationBar();
                return;
            } else {
                hideSystemUi();
                return;
            }
        }

        bottomBar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        viewPager.setBackgroundColor(((ThemeConfig) ThemeManager.getInstance().getCurrentTheme()).getPreviewBackgroundColor());
        // With AdController.enabled only the status bar changes, hidden in landscape. Otherwise
        // landscape shows the navigation bar without the status bar, and portrait shows all system
        // UI.
        if (AdController.enabled) {
            if (isLandscape) {
                hideStatusBar();
            } else {
                showStatusBar();
            }
            return;
        } else if (isLandscape) {
            hideStatusBar();
            showNavigationBar();
        } else {
            showSystemUi();
        }
    }

    @Override
    public List getImageEntities() {
        List menus = new ArrayList();
        ImageEntity entity = getCurrentEntity();
        if (entity.isImage()) {
            menus.add(MenuItem2.create(StringRes.collage));
        }
        if (entity.isImage()) {
            menus.add(MenuItem2.createExpandable(StringRes.rotate));
        }
        if (entity.isImage()) {
            menus.add(MenuItem2.create(StringRes.setWallpaper));
        }
        menus.add(MenuItem2.create(StringRes.openWith));

        return menus;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        if (GallerySettings.getInstance().isPreviewMaxBrightness()) {
            WindowBrightness.setBrightness(this, 1.0F);
        }

        overlayView = findViewById(ResourceIds.previewOverlay);
        StatusBarUtils.applyStatusBarPadding(overlayView);
        AdManager.handleViewIntent(getIntent());
        StatusBarUtils.setStatusBarColor(this, ((ThemeConfig) ThemeManager.getInstance().getCurrentTheme()).getStatusBarColor());
        KeepScreenOn.apply(this, true);
        initViews();
        // Orientation must be read before updateOverlayVisibility, which depends on it.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateOverlayVisibility();
        if (AdController.enabled) {
            hideNavigationBar();
        }
        handleIntent(getIntent());
        PhotoPreviewIntentActivity activity = this;
        // Keep the bottom bar clear of the left and right insets
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            if (activity.bottomBar == null) {
                return insets;
            }

            // Padding is reset only when either side inset differs from the last one seen. For
            // example, a left inset of 0 and a right inset of 126 pad the bar as (0, 0, 126, 0).
            if (insets.getSystemWindowInsetLeft() != activity.paddingLeft
                    || insets.getSystemWindowInsetRight() != activity.paddingRight) {
                activity.paddingLeft = insets.getSystemWindowInsetLeft();
                activity.paddingRight = insets.getSystemWindowInsetRight();
                activity.bottomBar.setPadding(activity.paddingLeft, 0, activity.paddingRight, 0);
            }

            return insets;
        });
    }

    @Override
    public List getSelectedEntities() {
        return DefaultMenuItems.create();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityPhotoPreviewIntent;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        WindowHelper.applyInsets(this);
        return super.initData(savedInstanceState);
    }

    @Override
    protected boolean isEdgeToEdge() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        if (item.getTitleId() == StringRes.collage) {
            ArrayList list = new ArrayList();
            list.add(getCurrentEntity());
            ImageActions.showCollageMenu(this, list);
        } else if (item.getTitleId() == StringRes.rotate) {
            new ImageMenuPopup(this, this).show(view);
        } else if (item.getTitleId() == StringRes.rotateLeft) {
            ImageActions.rotateImage(getCurrentEntity(), 270);
        } else if (item.getTitleId() == StringRes.rotateRight) {
            ImageActions.rotateImage(getCurrentEntity(), 90);
        } else if (item.getTitleId() == StringRes.rotate180) {
            ImageActions.rotateImage(getCurrentEntity(), 180);
        } else if (item.getTitleId() == StringRes.setWallpaper) {
            ImageActions.setAsWallpaper(this, getCurrentEntity());
        } else if (item.getTitleId() == StringRes.openWith) {
            ImageActions.viewImage(this, getCurrentEntity());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (bottomBar.getVisibility() == View.VISIBLE) {
            if (AdController.enabled) {
                if (isLandscape) {
                    hideStatusBar();
                } else {
                    showStatusBar();
                }
            } else if (isLandscape) {
                hideStatusBar();
                showNavigationBar();
            } else {
                showSystemUi();
            }
        }

        updateOverlayVisibility();
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        int index = event.index;
        if (index == 3) {
            pagerAdapter.notifyDataSetChanged();
        }

        if (index != 8 && index != 10) {
            return;
        }

        // Removes by currentIndex, so the page being shown is the one dropped.
        entities.remove(currentIndex);
        if (entities.size() == 0) {
            AndroidUtil.end(this);
        } else {
            pagerAdapter.notifyDataSetChanged();
            updateInfoViews();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * A click inside the double-click window is dropped. Back works at once, favorite and info
     * need loaded pages, and every other id goes on to handleMenuClick.
     */
    public void onStartClick(View view) {
        if (ViewUtils.isDoubleClick()) {
            return;
        }

        int id = view.getId();
        if (id == ResourceIds.previewBack) {
            onBackPressed();
            return;
        }
        if ((id == ResourceIds.previewFavorite || id == ResourceIds.previewInfo) && entities.isEmpty()) {
            return;
        }
        if (id == ResourceIds.previewFavorite) {
            HapticFeedback.getInstance().perform(view);
            ImageEntity entity = getCurrentEntity();
            List images = new ArrayList(1);
            images.add(entity);
            // The selected state is set before the toggle. Because selected marks a non-favorite,
            // a favorite being unfavorited becomes selected, which matches its new state.
            favoriteButton.setSelected(entity.isFavorite());
            ImageActions.setFavorite(this, images, !entity.isFavorite());
            return;
        }
        if (id == ResourceIds.previewInfo) {
            List list = new ArrayList();
            list.add(getCurrentEntity());
            (ImageInfoDialog.newInstance(this, list)).show(getSupportFragmentManager(), getClass().toString());
            return;
        }
        handleMenuClick(view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the window gets focus back while AdController.enabled is set.
        if (hasFocus && AdController.enabled) {
            hideNavigationBar();
        }
    }

    @Override
    public void run() {
        List images = new ArrayList();
        ImageEntity entity = AlbumHelper.getImageFromUri(this, sourceUri);
        if (entity == null) {
            // Not found in the library: show the Uri on its own
            entity = new ImageEntity();
            entity.setPath(sourceUri.toString());
            entity.setMediaType(1);
            images.add(entity);
        } else {
            // Records the image in HideDBManager only when no row exists yet for its path.
            if (HideDBManager.getInstance().getImageByPath(entity.getPath()) == null) {
                HideDBManager.getInstance().insertOrUpdateImage(entity);
            }

            GroupEntity group = new GroupEntity();
            group.setBucketId(entity.getBucketId());
            // Loads the album by the image's bucket id, sorted by AppConfig.imageSortOrder.
            images.addAll(
                    HideDBManager.getInstance()
                            .getAlbumImagesWithStory(group, AppConfig.imageSortOrder)
            );
            currentIndex = indexOfEntity(entity, images);
        }

        PhotoPreviewIntentActivity activity = this;
        // showEntities touches views, so the loaded list is posted to the UI thread.
        runOnUiThread(
                () -> {
                    activity.showEntities(images);
                }
        );
    }
}
