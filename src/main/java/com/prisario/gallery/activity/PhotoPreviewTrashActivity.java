/*
 * Shows a full-screen, swipeable preview of a list handed over through StateStorage, opening at
 * the item passed in the intent, with a bottom panel showing the current item's file name, date,
 * time and description. The static starters store the list and an optional SelectionManager under
 * "preview_data" and "picture_selector", and initData reads them back, builds the PreviewAdapter
 * and keeps currentPosition in step with the pager. The info button opens a restore/delete picker
 * for the current item, and with a selector present it is replaced by a select toggle. An
 * ImageIndexEvent with index 8 or 10 removes the current item and closes the screen once the list
 * is empty. Orientation and AdController.enabled together decide which system bars and toolbars
 * are shown.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import option.SelectOptions;

import gallery.adapter.PreviewAdapter;

import app.common.AppConfig;
import app.common.DateFormatter2;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.common.ViewUtils;
import app.common.WindowBrightness;

import app.album.AdController;
import app.album.SelectionManager;

import app.dialog.OptionPickerDialog;

import screen.KeepScreenOn;

import app.event.ImageIndexEvent;

import app.menu.MenuItem2;
import app.menu.MenuItemFactory;
import app.menu.MenuPopupBase;

import media.album.photo.gallery.R;

import theme.ThemeManager;

import theme.ThemeConfig;

import app.util.FileUtils;
import app.language.ActivityUtils;
import utils.StateStorage;
import util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;

public class PhotoPreviewTrashActivity extends BaseGalleryActivity implements MenuPopupBase.MenuItemListener {
    private View anchorView;
    private ViewPager2 viewPager;
    /**
     * Filled from StateStorage in initData; onDataChange removes entries from it in place and the
     * pager adapter is built on this same list.
     */
    private ArrayList entityList = new ArrayList<>();
    /**
     * Pager index of the shown item; written by the page callback, by getCurrentEntity's clamping
     * and by onDataChange, and -1 if the intent's item is not in the list.
     */
    private int currentPosition;

    private SelectionManager pictureSelector;
    private boolean landscape = false;
    private ViewGroup bottomPanel;
    private TextView dateView;
    private TextView timeView;
    private TextView titleView;
    private TextView descriptionView;
    private View toolbarView;
    private View bottomView;
    private View extraView;
    private ImageView selectButton;
    /**
     * Last applied left and right insets, compared in the insets listener so the panel is only
     * re-padded when they change.
     */
    private int paddingLeft;
    private int paddingRight = 0;

    private PreviewAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.i_activity_photo_preview_trash;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        ActivityUtils.updateConfiguration(this, getResources().getConfiguration());
        return super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // Status bar takes the theme colour, the screen is kept on, and brightness is forced to
        // full only when the preview setting asks for it.
        int statusBarColor = ((ThemeConfig) ThemeManager.getInstance().getTheme()).getStatusBarColor();
        StatusBarUtils.setStatusBarColor(this, statusBarColor);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        KeepScreenOn.apply(this, true);
        if (GallerySettings.getInstance().isPreviewMaxBrightness()) {
            WindowBrightness.setBrightness(this, 1f);
        }
        anchorView = findViewById(R.id.mainview);
        toolbarView = findViewById(R.id.bar_top);
        bottomView = findViewById(R.id.bar_bottom);

        StatusBarUtils.applyStatusBarPadding(toolbarView);

        initViews();
        // Read after initViews so bottomView exists; in landscape the bottom bar and, through
        // updateToolbarVisibility, the top bar are hidden.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
        updateToolbarVisibility();
        if (AdController.enabled) {
            hideNavigationBar();
        }
        // Must follow initViews, since it uses viewPager, bottomPanel, selectButton and the text
        // views found there.
        initData();
        setNotchPaddingRight(rootView);
        setNavigationBarColor2(Color.TRANSPARENT, ((ThemeConfig) ThemeManager.getInstance().getTheme()).isNavigationLight());
    }

    // Pads the bottom panel by the left/right system window insets whenever they change
    private void setNotchPaddingRight(View rootView) {
        // The insets are returned unconsumed so other views still receive them. Example: after a
        // rotation giving left 0 and right 88, the panel gets padding (0, 0, 88, 0), and a repeat
        // of the same insets does nothing.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            if (bottomPanel != null) {
                if (insets.getSystemWindowInsetLeft() != paddingLeft || insets.getSystemWindowInsetRight() != paddingRight) {
                    paddingLeft = insets.getSystemWindowInsetLeft();
                    paddingRight = insets.getSystemWindowInsetRight();
                    bottomPanel.setPadding(paddingLeft, 0, paddingRight, 0);
                }
            }
            return insets;
        });
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    private void onViewsReady() {

    }

    private void initViews() {
        viewPager = findViewById(R.id.view_pager);
        bottomPanel = findViewById(R.id.bottom_layout);
        // An empty click listener makes the panel clickable, so taps on it are consumed there
        // instead of reaching the pager underneath.
        bottomPanel.setOnClickListener(v -> {
        });

        // Restore, set and delete buttons stay hidden; restore and delete are reached through the
        // info button's picker instead.
        findViewById(R.id.image_restore).setVisibility(View.GONE);

        findViewById(R.id.image_set).setVisibility(View.GONE);

        findViewById(R.id.image_info).setVisibility(View.VISIBLE);
        findViewById(R.id.delete_image).setVisibility(View.GONE);
        selectButton = findViewById(R.id.select_button);
        selectButton.setOnClickListener(this::onStartClick);
        dateView = findViewById(R.id.tv_info1);
        timeView = findViewById(R.id.view_photo_time);
        // Date and time both follow the shoot-time setting; the description is only made visible
        // here, otherwise it keeps its layout visibility.
        boolean showDate = GallerySettings.getInstance().isShootTime();
        dateView.setVisibility(showDate ? View.VISIBLE : View.GONE);
        timeView.setVisibility(showDate ? View.VISIBLE : View.GONE);
        descriptionView = findViewById(R.id.tv_description);
        if (GallerySettings.getInstance().isShootAddress()) {
            descriptionView.setVisibility(View.VISIBLE);
        }

        extraView = findViewById(R.id.iv_percent);
        titleView = findViewById(R.id.tv_img_name);
        findViewById(R.id.back_btn).setOnClickListener(this::onStartClick);
        findViewById(R.id.image_info).setOnClickListener(this::onStartClick);
        onViewsReady();
    }

    /**
     * Stores a copy of the list and clears any earlier selector before the empty check, so an
     * empty list still overwrites the stored data but starts nothing. The item itself, not its
     * index, is sent and must be Parcelable; an out-of-range index falls back to 0, e.g. toIndex 5
     * with 3 items sends item 0.
     */
    public static void start(BaseGalleryActivity activity, List list, int toIndex) {
        Intent intent = new Intent(activity, PhotoPreviewTrashActivity.class);
        StateStorage.put("preview_data", new ArrayList(list));
        StateStorage.put("picture_selector", null);
        if (list.isEmpty()) {
            return;
        }
        if (toIndex < 0 || toIndex >= list.size()) {
            toIndex = 0;
        }
        intent.putExtra("preview_position", (Parcelable) list.get(toIndex));
        activity.startActivity(intent);
    }

    /**
     * Like start, but stores the caller's list object without copying and keeps the given
     * selector, which switches the screen into select mode.
     */
    public static void startWithSelector(Context context, List list, SelectionManager selector, int toIndex) {
        Intent intent = new Intent(context, PhotoPreviewTrashActivity.class);
        StateStorage.put("preview_data", list);
        StateStorage.put("picture_selector", selector);
        if (list.isEmpty()) {
            return;
        }
        if (toIndex < 0 || toIndex >= list.size()) {
            toIndex = 0;
        }
        intent.putExtra("preview_position", (Parcelable) list.get(toIndex));
        context.startActivity(intent);
    }

    private void initData() {
        // A missing or empty list ends the activity at once, before anything uses the adapter.
        entityList = (ArrayList) StateStorage.get("preview_data", false);
        if (entityList == null || entityList.isEmpty()) {
            AndroidUtil.end(this);
        } else {
            pictureSelector = (SelectionManager) StateStorage.get("picture_selector", false);
            ImageEntity targetImage = (ImageEntity) getIntent().getParcelableExtra("preview_position");
            // With reverseOrder and no intent item the last page is shown; with neither,
            // currentPosition keeps its default 0.
            if (AppConfig.reverseOrder && targetImage == null) {
                currentPosition = entityList.size() - 1;
            } else if (targetImage != null) {
                currentPosition = entityList.indexOf(targetImage);
            }
            pagerAdapter = new PreviewAdapter(this, entityList);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition, false);
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // Sends a "RESET" payload to the newly selected page before recording the
                    // position and refreshing the texts.
                    pagerAdapter.notifyItemChanged(position, "RESET");
                    currentPosition = position;
                    updateInfo();
                }
            });
            // Select mode: the panel is shown, the info picker is hidden and the select toggle
            // appears.
            if (pictureSelector != null) {
                bottomPanel.setVisibility(View.VISIBLE);
                findViewById(R.id.image_info).setVisibility(View.GONE);
                selectButton.setVisibility(View.VISIBLE);
                ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getTheme();
                viewPager.setBackgroundColor(theme.getBackgroundColor());
            }
            applyLayoutMode();
            updateInfo();
        }
    }

    /**
     * Shows the panel on the theme background and picks bars: with ads, landscape hides the status
     * bar and portrait shows it; without ads, landscape hides the status bar and shows navigation,
     * portrait shows all system UI.
     */
    private void applyLayoutMode() {
        bottomPanel.setVisibility(View.VISIBLE);
        ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getTheme();
        viewPager.setBackgroundColor(theme.getBackgroundColor());
        if (AdController.enabled) {
            if (landscape) {
                hideStatusBar();
            } else {
                showStatusBar();
            }
        } else {
            if (landscape) {
                hideStatusBar();
                showNavigationBar();
            } else {
                showSystemUi();
            }
        }
    }

    /**
     * A visible panel is hidden only while the window has focus, so a tap does nothing while a
     * dialog holds focus; a hidden panel is restored through applyLayoutMode.
     */
    public void toggleBars() {
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) {
                hideControls();
            }
        } else {
            applyLayoutMode();
        }
    }

    /**
     * Hides the panel and turns the pager black; with ads only the status bar is hidden, otherwise
     * navigation in landscape or all system UI in portrait.
     */
    private void hideControls() {
        bottomPanel.setVisibility(View.GONE);
        viewPager.setBackgroundColor(getResources().getColor(R.color.m_color_black));
        if (AdController.enabled) {
            hideStatusBar();
        } else {
            if (landscape) {
                hideNavigationBar();
            } else {
                hideSystemUi();
            }
        }
    }

    /**
     * The title string ids here are what onMenuItemClick matches on, so the two places must change
     * together.
     */
    public List createMenuItems() {
        List list = new ArrayList();
        list.add(MenuItemFactory.create(R.drawable.ic_restore, R.drawable.ic_restore_alt, R.string.preview_more_menu_restore));
        list.add(MenuItemFactory.create(R.drawable.ic_remove, R.drawable.ic_remove_alt, R.string.delete));
        return list;
    }

    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View anchor) {
        // Each action gets a one-element list holding the current item, with the activity's main
        // view as anchor.
        List list = new ArrayList(1);
        list.add(getCurrentEntity());
        if (menuItem.getTitleId() == R.string.preview_more_menu_restore) {
            ImageActions.restoreFromPrivacyWithCallback(this, list, null, new SelectOptions(anchorView, false));
        } else if (menuItem.getTitleId() == R.string.delete) {
            ImageActions.trashSelected(this, list, null, new SelectOptions(anchorView, false));
        }
    }

    public void onStartClick(View view2) {
        // All three buttons pass the double-click filter; the info button must also pass
        // ClickGuard's 500 ms window.
        if (!ViewUtils.isDoubleClick()) {
            int id2 = view2.getId();
            if (id2 == R.id.back_btn) {
                onBackPressed();
            } else if (id2 == R.id.image_info) {
                if (ClickGuard.isAllowed()) {
                    // No picker in select mode or while the panel is hidden.
                    if (pictureSelector != null || bottomPanel.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    OptionPickerDialog.newInstance(this, this, createMenuItems()).show();
                }
            } else if (id2 == R.id.select_button) {
                if (pictureSelector != null) {
                    // The selector receives the inverse of the button's current state, then the
                    // button flips; without a selector only the button flips.
                    pictureSelector.setSelectedAndNotify(getCurrentEntity(), !selectButton.isSelected());
                }
                selectButton.setSelected(!selectButton.isSelected());
            }
        }
    }

    private void updateInfo() {
        // Skips work on an empty list or a -1 position; a date of 0 blanks both date and time.
        if (entityList.size() != 0 && currentPosition > -1) {
            ImageEntity entity = getCurrentEntity();
            titleView.setText(FileUtils.getFileName(entity.getPath()));
            if (entity.getDateTaken() != 0) {
                dateView.setText(DateFormatter2.formatDate(entity.getDateTaken()));
                timeView.setText(DateFormatter2.formatTime(entity.getDateTaken()));
            } else {
                dateView.setText("");
                timeView.setText("");
            }
            if (!TextUtils.isEmpty(entity.getDescription())) {
                descriptionView.setText(entity.getDescription());
            } else {
                descriptionView.setText("");
            }
            if (pictureSelector != null) {
                selectButton.setSelected(pictureSelector.isSelected(entity));
            }
        }
    }

    /**
     * Re-reads the pager's page and clamps it into the list, e.g. page 4 with 3 items becomes 2,
     * writing the result back to currentPosition.
     */
    private ImageEntity getCurrentEntity() {
        currentPosition = viewPager.getCurrentItem();
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= entityList.size()) {
            currentPosition = (entityList.size() - 1);
        }
        if (currentPosition >= 0 && currentPosition < entityList.size()) {
            return (ImageEntity) entityList.get(currentPosition);
        }
        return (ImageEntity) entityList.get(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        bottomView.setVisibility(landscape ? View.GONE : View.VISIBLE);
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            if (AdController.enabled) {
                if (landscape) {
                    hideStatusBar();
                } else {
                    showStatusBar();
                }
            } else {
                if (landscape) {
                    hideStatusBar();
                    showNavigationBar();
                } else {
                    showSystemUi();
                }
            }
        }
        updateToolbarVisibility();
    }

    private void updateToolbarVisibility() {
        if (toolbarView != null) {
            if (landscape) {
                toolbarView.setVisibility(View.GONE);
            } else {
                toolbarView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        // Only event indexes 8 and 10 are handled; every other index is ignored.
        if (event.index != 8 && event.index != 10) {
            return;
        }
        int pos = viewPager.getCurrentItem();
        // When the last page is shown the pager first steps back one, e.g. 3 items at page 2 moves
        // to page 1, then index 2 is removed leaving 2 items. With one item the list becomes empty
        // and the activity ends.
        if (pos == entityList.size() - 1) {
            currentPosition = pos - 1;
            viewPager.setCurrentItem(currentPosition, false);
        }
        if (entityList.size() > pos) {
            entityList.remove(pos);
        }
        if (entityList.isEmpty()) {
            AndroidUtil.end(this);
            return;
        }
        ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getTheme();
        // Navigation bar switches to the theme background before the adapter and texts are
        // refreshed.
        setNavigationBarColor2(theme.getBackgroundColor(), theme.isNavigationLight());
        pagerAdapter.notifyDataSetChanged();
        updateInfo();
    }

    /**
     * The timestamp is static, so one 500 ms window is shared by every caller: a click at 1000 ms
     * passes, one at 1300 ms is refused without moving the stamp, one at 1600 ms passes.
     */
    abstract static class ClickGuard {
        private static long lastClickTime;

        public static boolean isAllowed() {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 500) {
                return false;
            }
            lastClickTime = currentTime;
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && AdController.enabled) {
            hideNavigationBar();
        } else {
            showNavigationBar();
        }
    }
}
