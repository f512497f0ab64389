/*
 * A settings screen that reads gallery, video, player and consent options from shared singletons
 * and static AppConfig fields into switches and summary rows, then writes each change back on
 * click. initView binds views, wires clicks and fills state, in that order. Choice rows open
 * dialogs whose callbacks update the summary text. loadSettingsState snapshots several flags, and
 * onDestroy compares them with the live values to post MainThreadEventBus events so other screens
 * reload. The activity is also the Runnable that purges items after the scan limit changes, and it
 * listens to AppWallManager to update the new-item badge.
 */
package com.prisario.gallery.activity;

import app.dialog.ColorPickerDialog;
import app.dialog.CountPickerDialog;
import app.dialog.ThemeDialog;
import app.dialog.SleepTimerDialog;
import app.dialog.ThemeSelectDialog;
import app.dialog.IntervalPickerDialog;
import app.dialog.OverlayOptionDialog;
import app.dialog.SingleChoiceDialog;
import app.dialog.FeatureDialog;
import app.dialog.MessageDialog4;
import app.dialog.ThemeColorDialog;
import app.dialog.ColorThemeDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;

import app.album.AdController;
import app.album.AdManager;

import app.common.GallerySettings;
import app.common.AppConfig;
import app.common.DateFormatter2;
import app.common.ViewUtils;
import app.common.ImageActions;

import app.appwall.AppWallManager;

import java.util.List;

import app.appwall.GiftDataSource;

import app.event.VideoStepEvent;
import app.event.SdLogoChangeEvent;
import app.event.HideLocationEvent;
import app.event.HidePrivacyTabEvent;
import app.event.DisplayOptionsEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;

import app.data.HideDBManager;
import app.database.AlbumDataManager;

import app.ids.StringRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.ResourceIdsGroupTwo;
import app.ids.DrawableIds;

import util.DensityUtils;
import app.util.FileUtils;

import app.view.CornerUtils;
import app.util.DisplayUtils;

import app.video.VideoSettings;
import app.player.PlayerManager;
import app.player.PlayerOptionLabels;
import app.player.PlayerSettings;

import theme.ThemeConfig;
import theme.ThemeModes;

import theme.Theme;
import theme.ThemeManager;

import app.style.LoadingStyle;
import app.slide.SlideOptions;

import helper.AppSettings;
import app.storage.PathOptions;

import app.consent.ConsentManager;
import executor.BackgroundExecutor;
import app.storage.StorageAccess;
import app.language.ActivityUtils;
import policy.PrivacyPolicyBuilder;

/**
 * One onClick handles every row by comparing view ids. run is handed to BackgroundExecutor by
 * setScanLimit. onDataChanged receives AppWallManager updates between bindClickListeners and
 * onDestroy.
 */
public class SettingActivity extends BaseGalleryActivity
        implements View.OnClickListener, Runnable, GiftDataSource.DataChangeListener {
    private ScrollView scrollView;
    private TextView tvToolbarTitle;
    private ImageView ivThemeIcon;
    private LinearLayout layoutTheme;
    private ImageView ivOptionOne;
    private ImageView ivOptionTwo;
    private ImageView ivOptionThree;
    private ImageView ivOptionFour;
    private ImageView ivOptionFive;
    private ImageView ivOptionSix;
    private ImageView ivOptionSeven;
    private ImageView ivOptionEight;
    private TextView tvLanguage;
    private TextView tvPath;
    private ImageView ivToggleHidden;
    private ImageView ivToggleShow;
    private ImageView ivToggleSafe;
    private ImageView ivToggleDetail;
    private ImageView ivToggleLoop;
    private ImageView ivToggleReserved;
    private ImageView ivToggleSort;
    private TextView tvScanLimit;
    private TextView tvTheme;
    /**
     * The cached flags are written only in loadSettingsState and read only in onDestroy, so they
     * always hold the values from when the screen opened.
     */
    private boolean sortFlagCached;
    private boolean displayFlagCached;
    private boolean hideFlagCached;
    private boolean adFlagCached;

    private boolean backupFlagCached;
    private TextView tvSortField;
    private TextView tvInterval;
    private TextView tvDuration;
    private LinearLayout layoutSort;
    private ImageView ivToggleMedia;
    private ImageView ivToggleVideo;
    private ImageView ivToggleFolder;
    private ImageView ivToggleLock;
    private ImageView ivToggleBackup;
    private ImageView ivBadge;
    private TextView tvBadgeCount;
    private ImageView ivToggleBadge;
    private ImageView ivToggleAds;

    private LinearLayout layoutPath;
    private TextView tvViewMode;
    private TextView tvPageCount;
    private TextView tvSortOrder;

    /**
     * Acts only when AdController.enabled is false: it retitles the remove-ads row, hides the app
     * wall row and clears the toolbar menu. When ads are enabled it changes nothing, so nothing
     * here restores those views.
     */
    private void updateToolbarForMode() {
        if (!AdController.enabled) {
            tvToolbarTitle.setText(StringRes.noAdsTitle);
            findViewById(ResourceIds.appWallItem).setVisibility(View.GONE);
            if (toolbar != null) {
                toolbar.getMenu().clear();
            }
        }
    }

    /**
     * findViews must run before bindClickListeners and loadSettingsState, because both use the
     * fields it binds. The toolbar menu is inflated only when ads are enabled, which matches
     * updateToolbarForMode clearing it otherwise.
     */
    @Override
    protected void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        if (toolbar != null) {
            toolbar.setTitle(StringRes.settingsTitle);
            if (AdController.enabled) {
                toolbar.inflateMenu(ResourceIdsGroupTwo.settingMenu);
            }
        }
        findViews();
        bindClickListeners();
        loadSettingsState();
        // Undoes onSaveInstanceState, which stored the bottom edge as a fraction of the content
        // height. For content 3000 px and a 1000 px viewport, a saved 0.7333 gives 3000 * 0.7333 -
        // 1000 = 1200, the old scrollY. The work is posted so the heights are measured after
        // layout rather than read as zero.
        if (bundle != null) {
            float scrollPercent = bundle.getFloat("scrollPercent", 0f);
            scrollView.post(() -> {
                int scrollViewHeight = scrollView.getHeight();
                int contentHeight = scrollView.getChildAt(0).getHeight();
                scrollView.scrollTo(0, (int) (contentHeight * scrollPercent - scrollViewHeight));
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activitySetting;
    }

    /**
     * Assumes every Theme passed here is a ThemeConfig; the cast throws otherwise. LoadingStyle is
     * a shared singleton, so setting its dialog colors here makes later loading indicators follow
     * the new theme. The remove-ads icon is swapped between dark and light drawables.
     */
    @Override
    public void onThemeChanged(Theme themeConfig) {
        super.onThemeChanged(themeConfig);
        ThemeConfig config = (ThemeConfig) themeConfig;

        updateAdButtonState();

        LoadingStyle.getInstance()
                .setProgressDrawable(ViewUtils.createDefaultProgressDrawable(this))
                .setBackgroundColor(config.getDialogBackgroundColor())
                .setTextColor(config.getDialogTextColor())
                .setIconColor(config.getDialogIconColor())
                .setAccentColor(config.getDialogAccentColor());
        if (themeConfig.isDarkTheme()) {
            ivThemeIcon.setImageResource(DrawableIds.removeAdsIconDark);
        } else {
            ivThemeIcon.setImageResource(DrawableIds.removeAdsIconLight);
        }
    }

    /**
     * Runs on every resume and after the all-files request returns, so access granted in system
     * settings takes effect without reopening the screen. Each label is read from a name array by
     * a stored index, so every stored index must lie within its array.
     */
    private void refreshStatusViews() {
        if (Build.VERSION.SDK_INT >= 30 && !StorageAccess.hasAllFilesAccess()) {
            // Android11以上(api30)且没有所有文件的权限
            findViewById(ResourceIds.allFilesPermissionLayout).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.sortLayout).setVisibility(View.GONE);
            findViewById(ResourceIds.scanLimitItem).setVisibility(View.GONE);
        } else {
            findViewById(ResourceIds.allFilesPermissionLayout).setVisibility(View.GONE);
            findViewById(ResourceIds.sortLayout).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.scanLimitItem).setVisibility(View.VISIBLE);
            // The sort switch is synced here only when access is granted, because its row is
            // hidden otherwise.
            ivToggleSort.setSelected(AppConfig.sortEnabled);
        }
        // tvLanguage shows the theme mode name taken from ThemeModes.NAMES.
        tvLanguage.setText(getString(ThemeModes.NAMES[GallerySettings.getInstance().getThemeMode()]));
        tvTheme.setText(getString(VideoOverlayView.MODE_NAMES[VideoSettings.getInstance().getOverlayMode()]));
        tvViewMode.setText(getString(PlayerOptionLabels.LABELS[PlayerSettings.getInstance().getOptionIndex()]));
        tvPageCount.setText(String.format(getString(StringRes.valueFormat), VideoSettings.getInstance().getInterval()));
        tvPath.setText(getString(PathOptions.NAMES[AppSettings.getInstance().getPathIndex()]));
        // The display options row is hidden on tablets and shown everywhere else.
        findViewById(ResourceIds.displayOptionLayout).setVisibility(DisplayUtils.isTablet(this) ? View.GONE : View.VISIBLE);
        updateToolbarForMode();
    }

    /**
     * Maps the stored value to its summary: -1 means unlimited, 0 or any other negative means off,
     * and a positive count is formatted, for example 7 becomes the many-form string with "7" when
     * trashKeepDays is at least 2.
     */
    private String formatCountSummary(int count) {
        if (count == -1) {
            return getString(StringRes.scanLimitUnlimited);
        }
        if (count <= 0) {
            return getString(StringRes.scanLimitOff);
        }
        // The singular or plural form is picked from AppConfig.trashKeepDays, not from count, so
        // AppConfig.trashKeepDays must hold the new value before this runs.
        return getString(AppConfig.trashKeepDays < 2 ? StringRes.scanLimitOne : StringRes.scanLimitMany, String.valueOf(count));
    }

    /**
     * Fills every row once when the screen opens. After that, dialog callbacks and click handlers
     * keep the text and switches current.
     */
    private void loadSettingsState() {
        // These snapshots are taken when the screen opens, and onDestroy compares them with the
        // live values. Note that sortFlagCached holds hiddenEnabled, displayFlagCached
        // showEnabled, hideFlagCached hidePrivate, backupFlagCached the location-album flag and
        // adFlagCached showSdLogo.
        sortFlagCached = AppConfig.hiddenEnabled;
        displayFlagCached = AppConfig.showEnabled;
        hideFlagCached = AppConfig.hidePrivate;
        backupFlagCached = GallerySettings.getInstance().isShowLocationAlbum();
        adFlagCached = AppConfig.showSdLogo;
        tvScanLimit.setText(formatCountSummary(AppConfig.trashKeepDays));
        tvTheme.setText(getString(VideoOverlayView.MODE_NAMES[VideoSettings.getInstance().getOverlayMode()]));
        tvViewMode.setText(getString(PlayerOptionLabels.LABELS[PlayerSettings.getInstance().getOptionIndex()]));
        tvSortOrder.setText(getString(SlideOptions.SLIDE_MODES[GallerySettings.getInstance().getSlideMode()]));
        tvSortField.setText(getString(SlideOptions.SLIDE_ANIMS[GallerySettings.getInstance().getSlideAnimType()]));
        tvInterval.setText(String.format(getString(StringRes.valueFormat), AppConfig.slidePlaySecond));
        tvDuration.setText(String.format(getString(StringRes.valueFormat), AppConfig.autoSlideTime));
        ivToggleHidden.setSelected(AppConfig.hiddenEnabled);
        ivToggleShow.setSelected(AppConfig.showEnabled);
        ivToggleSafe.setSelected(AppConfig.hidePrivate);
        ivToggleDetail.setSelected(AppConfig.detailEnabled);
        ivToggleSort.setSelected(AppConfig.sortEnabled);
        ivOptionOne.setSelected(GallerySettings.getInstance().isShootTime());
        ivOptionTwo.setSelected(GallerySettings.getInstance().isShootAddress());
        ivOptionThree.setSelected(GallerySettings.getInstance().isShowLocationAlbum());
        ivOptionFour.setSelected(AppConfig.showSdLogo);

        // The auto-play switch also controls whether its dependent options group is visible.
        if (GallerySettings.getInstance().isAutoPlayVideo()) {
            ivOptionFive.setSelected(true);
            findViewById(ResourceIds.autoPlayOptionsLayout).setVisibility(View.VISIBLE);
        } else {
            ivOptionFive.setSelected(false);
            findViewById(ResourceIds.autoPlayOptionsLayout).setVisibility(View.GONE);
        }

        ivOptionSix.setSelected(VideoSettings.getInstance().isMuted());
        ivToggleAds.setSelected(VideoSettings.getInstance().isRememberPosition());
        ivToggleBackup.setSelected(GallerySettings.getInstance().isPreviewMaxBrightness());
        ivOptionSeven.setSelected(VideoSettings.getInstance().isAutoNext());
        boolean loopEnabled = VideoSettings.getInstance().isLoop();
        ivOptionEight.setSelected(loopEnabled);
        // The feature switch is always shown unselected; clicking it opens FeatureDialog instead
        // of toggling.
        ivToggleBadge.setSelected(false);

        ivToggleMedia.setSelected(GallerySettings.getInstance().isSlideExcludeVideo());
        ivToggleVideo.setSelected(GallerySettings.getInstance().isSlideExcludeGif());
        ivToggleFolder.setSelected(GallerySettings.getInstance().isAutoSlide());
        ivToggleLoop.setSelected(GallerySettings.getInstance().isUseEnglish());
        ivToggleLock.setSelected(ConsentManager.getInstance().isPersonalizedAds());

        refreshBadgeCount();

        // The privacy options check reports back through a callback, so the badge on the privacy
        // row appears only once the result says the options are required.
        ConsentManager.getInstance().checkPrivacyOptions(this, result -> {
            boolean required = result.isRequired();
            ivBadge.setVisibility(required ? View.VISIBLE : View.GONE);
        });

    }

    /**
     * Every row and switch routes to this activity's onClick. The AppWallManager listener added at
     * the end is removed in onDestroy.
     */
    private void bindClickListeners() {
        View removeAdsItem = findViewById(ResourceIds.removeAdsItem);

        // The radius is computed after layout, when the row's height is known. It is the larger of
        // 32 dp and half the height; for a 100 px row at density 2 that is max(64, 50) = 64 px.
        removeAdsItem.post(() -> {
            float radius = Math.max(DensityUtils.dp2px(this, 32.0f), removeAdsItem.getHeight() / 2.0f);
            CornerUtils.setCornerRadius(removeAdsItem, radius);
        });
        removeAdsItem.setOnClickListener(this);
        layoutTheme.setOnClickListener(this);

        findViewById(ResourceIds.themeModeItem).setOnClickListener(this);
        findViewById(ResourceIds.scanLimitItem).setOnClickListener(this);
        findViewById(ResourceIds.overlayItem).setOnClickListener(this);
        findViewById(ResourceIds.videoModeItem).setOnClickListener(this);
        ivToggleBadge.setOnClickListener(this);
        layoutPath.setOnClickListener(this);
        findViewById(ResourceIds.slideModeItem).setOnClickListener(this);
        findViewById(ResourceIds.pathItem).setOnClickListener(this);
        findViewById(ResourceIds.scanItem).setOnClickListener(this);
        findViewById(ResourceIds.rescanItem).setOnClickListener(this);

        findViewById(ResourceIds.slideAnimItem).setOnClickListener(this);
        findViewById(ResourceIds.intervalItem).setOnClickListener(this);
        layoutSort.setOnClickListener(this);

        ivToggleHidden.setOnClickListener(this);
        ivToggleShow.setOnClickListener(this);
        ivToggleSafe.setOnClickListener(this);
        ivToggleDetail.setOnClickListener(this);
        ivToggleReserved.setOnClickListener(this);
        ivToggleSort.setOnClickListener(this);
        ivOptionOne.setOnClickListener(this);
        ivOptionTwo.setOnClickListener(this);
        ivOptionThree.setOnClickListener(this);
        ivOptionFour.setOnClickListener(this);
        ivOptionFive.setOnClickListener(this);
        ivOptionSix.setOnClickListener(this);
        ivToggleAds.setOnClickListener(this);
        ivToggleBackup.setOnClickListener(this);
        ivOptionSeven.setOnClickListener(this);
        ivOptionEight.setOnClickListener(this);
        ivToggleMedia.setOnClickListener(this);
        ivToggleVideo.setOnClickListener(this);
        ivToggleFolder.setOnClickListener(this);

        findViewById(ResourceIds.appWallItem).setOnClickListener(this);
        findViewById(ResourceIds.adItem).setOnClickListener(this);
        findViewById(ResourceIds.feedbackItem).setOnClickListener(this);
        findViewById(ResourceIds.privacyPolicyItem).setOnClickListener(this);
        ivToggleLoop.setOnClickListener(this);
        ivToggleLock.setOnClickListener(this);
        findViewById(ResourceIds.subscriptionItem).setOnClickListener(this);
        findViewById(ResourceIds.privacyOptionsItem).setOnClickListener(this);

        AppWallManager.getInstance().addListener(this);
    }

    /**
     * When the current theme has locked colors, the theme color row is disabled and faded to 20%
     * alpha. The null check lets this run from onThemeChanged before findViews has bound the row.
     */
    private void updateAdButtonState() {
        if (layoutTheme != null) {
            if (ThemeManager.getInstance().getCurrentTheme().isColorLocked()) {
                layoutTheme.setEnabled(false);
                layoutTheme.setAlpha(0.2f);
            } else {
                layoutTheme.setEnabled(true);
                layoutTheme.setAlpha(1.0f);
            }
        }
    }


    /**
     * Binds all view fields and sets visibility that depends only on the device and on stored
     * settings.
     */
    private void findViews() {
        scrollView = findViewById(ResourceIds.settingScrollView);

        // On Chrome OS devices the vertical scroll bar is turned off.
        if (isChromeOsDevice(this)) {
            scrollView.setVerticalScrollBarEnabled(false);
        }
        tvToolbarTitle = findViewById(ResourceIds.removeAdsTitle);
        ivThemeIcon = findViewById(ResourceIds.removeAdsIcon);
        layoutTheme = findViewById(ResourceIds.themeColorItem);

        // Called right after layoutTheme is bound so its enabled state is correct before the first
        // theme callback.
        updateAdButtonState();

        ivOptionOne = findViewById(ResourceIds.shootTimeSwitch);
        ivOptionTwo = findViewById(ResourceIds.shootAddressSwitch);
        ivOptionThree = findViewById(ResourceIds.locationAlbumSwitch);
        ivOptionFour = findViewById(ResourceIds.sdLogoSwitch);
        ivOptionFive = findViewById(ResourceIds.autoPlaySwitch);
        ivOptionSix = findViewById(ResourceIds.mutedSwitch);

        ivToggleAds = findViewById(ResourceIds.rememberPositionSwitch);
        ivToggleBackup = findViewById(ResourceIds.maxBrightnessSwitch);

        ivOptionSeven = findViewById(ResourceIds.autoNextSwitch);
        ivOptionEight = findViewById(ResourceIds.loopSwitch);
        ivToggleBadge = findViewById(ResourceIds.featureSwitch);

        // The SD logo row and its divider are hidden when there are fewer than two storage roots
        // or on Chrome OS.
        if (FileUtils.getStorageRoots(this).size() < 2 || isChromeOsDevice(this)) {
            findViewById(ResourceIds.sdLogoLayout).setVisibility(View.GONE);
            findViewById(ResourceIds.sdLogoDivider).setVisibility(View.GONE);
        }

        tvLanguage = findViewById(ResourceIds.themeModeText);
        tvPath = findViewById(ResourceIds.pathText);

        ivToggleHidden = findViewById(ResourceIds.hiddenSwitch);
        ivToggleShow = findViewById(ResourceIds.showSwitch);
        ivToggleSafe = findViewById(ResourceIds.safeSwitch);
        ivToggleDetail = findViewById(ResourceIds.detailSwitch);

        // The all-files switch is always shown unselected; its click only starts the access
        // request, and refreshStatusViews hides its layout once access is granted.
        ivToggleReserved = findViewById(ResourceIds.allFilesPermissionSwitch);
        ivToggleReserved.setSelected(false);

        ivToggleSort = findViewById(ResourceIds.sortSwitch);
        tvScanLimit = findViewById(ResourceIds.scanLimitText);
        tvTheme = findViewById(ResourceIds.overlayText);

        tvViewMode = findViewById(ResourceIds.videoModeText);
        tvPageCount = findViewById(ResourceIds.stepText);
        tvSortOrder = findViewById(ResourceIds.slideModeText);
        tvSortField = findViewById(ResourceIds.slideAnimText);
        tvInterval = findViewById(ResourceIds.intervalText);
        layoutPath = findViewById(ResourceIds.stepItem);
        layoutSort = findViewById(ResourceIds.durationItem);

        ivToggleMedia = findViewById(ResourceIds.slideExcludeVideoSwitch);
        ivToggleVideo = findViewById(ResourceIds.slideExcludeGifSwitch);
        ivToggleFolder = findViewById(ResourceIds.autoSlideSwitch);
        ivToggleLoop = findViewById(ResourceIds.useEnglishSwitch);

        ivToggleLock = findViewById(ResourceIds.personalizedAdsSwitch);
        ivBadge = findViewById(ResourceIds.privacyOptionsIcon);
        tvDuration = findViewById(ResourceIds.durationText);
        // The duration row is made visible only when auto slide is on; otherwise it keeps the
        // visibility set by the layout.
        if (GallerySettings.getInstance().isAutoSlide()) {
            layoutSort.setVisibility(View.VISIBLE);
        }

        tvBadgeCount = findViewById(ResourceIds.appWallCount);
    }

    /**
     * Detects Chrome OS through a system feature flag. A null context returns false.
     */
    public static boolean isChromeOsDevice(Context context) {
        if (context != null) {
            return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
        }
        return false;
    }

    /**
     * Hands the loaded items to ImageActions.deleteExpired with a null third argument; it is
     * reached only from run, on the UI thread.
     */
    private void deleteItems(List items) {
        ImageActions.deleteExpired(this, items, null);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * The static field is set first because formatCountSummary reads AppConfig.trashKeepDays for
     * the singular or plural choice. The value is then persisted and shown, and this activity's
     * run loads items on a background thread and deletes them.
     */
    private void setScanLimit(int limit) {
        AppConfig.trashKeepDays = limit;
        GallerySettings.getInstance().setTrashTime(limit);
        tvScanLimit.setText(formatCountSummary(limit));
        BackgroundExecutor.getInstance().execute(this);
    }

    /**
     * The count text is hidden when the count is 0 and shown otherwise. The null check skips
     * updates that arrive before findViews has bound the view.
     */
    private void refreshBadgeCount() {
        if (tvBadgeCount != null) {
            int size = AppWallManager.getInstance().getNewCount();
            tvBadgeCount.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
            tvBadgeCount.setText(String.valueOf(size));
        }
    }

    /**
     * Opens the path chooser; the callback only updates the summary text. It is reached from the
     * path row once storage access is available, and from onActivityResult when request 128 comes
     * back with access granted.
     */
    private void showTextInputDialog() {
        new ThemeSelectDialog(this, text -> tvPath.setText(text)).show();
    }

    /**
     * One picker serves two rows: isDuration true updates the duration text, false updates the
     * interval text. A value whose string starts with "0", such as 0 itself, is ignored and leaves
     * the summary unchanged.
     */
    private void showNumberInputDialog(boolean isDuration) {
        new CountPickerDialog(this, isDuration, value -> {
            String last = String.valueOf(value);
            if (TextUtils.isEmpty(last) || last.startsWith("0")) {
                return;
            }
            if (isDuration) {
                tvDuration.setText(String.format(getString(StringRes.valueFormat), value));
                return;
            }
            tvInterval.setText(String.format(getString(StringRes.valueFormat), value));
        }).show();
    }

    /**
     * Request 2001 comes from the all-files switch and only refreshes the status views. Request
     * 128 comes from the path row and opens the path chooser only if access is now granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            refreshStatusViews();
            return;
        }
        if (requestCode == 128 && Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                showTextInputDialog();
            }
        }
    }

    /**
     * Rapid repeat clicks are dropped by the double-click check. Most switches derive the new
     * value by negating the view's selected state, and write the store only when it differs from
     * that value.
     */
    @Override
    public void onClick(View view) {
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        int id = view.getId();

        if (id == ResourceIds.themeColorItem) {
            new ColorThemeDialog(this).show();
        } else if (id == ResourceIds.themeModeItem) {
            new ThemeDialog(this, text -> tvLanguage.setText(text)).show();
        } else if (id == ResourceIds.pathItem) {
            // Below API 30, or when all-files access is already granted, the chooser opens
            // directly; otherwise access is requested with code 128 and onActivityResult
            // continues.
            if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                showTextInputDialog();
            } else {
                StorageAccess.requestAllFilesAccess(this, 128);
            }
        } else if (id == ResourceIds.scanItem) {
            // The scan screen opens after a 100 ms delay posted on the toolbar, so toolbar must be
            // non-null here.
            toolbar.postDelayed(() -> NewScanActivity.startTypeZeroScan(this), 100);
        } else if (id == ResourceIds.rescanItem) {
            NewScanActivity.startTypeOneScan(this);
        } else if (id == ResourceIds.shootTimeSwitch) {
            boolean shootTime = !ivOptionOne.isSelected();
            if (GallerySettings.getInstance().isShootTime() != shootTime) {
                GallerySettings.getInstance().setShootTime(shootTime);
                ivOptionOne.setSelected(shootTime);
            }
        } else if (id == ResourceIds.shootAddressSwitch) {
            boolean isChecked = !ivOptionTwo.isSelected();
            if (GallerySettings.getInstance().isShootAddress() != isChecked) {
                GallerySettings.getInstance().setShootAddress(isChecked);
                ivOptionTwo.setSelected(isChecked);
            }
        } else if (id == ResourceIds.locationAlbumSwitch) {
            // isSelected is the old state. Only when the switch goes from on to off is the
            // location album, named by locationAlbumName, removed from HideDBManager on a
            // background thread.
            boolean isSelected = ivOptionThree.isSelected();
            boolean isChecked = !isSelected;
            if (GallerySettings.getInstance().isShowLocationAlbum() != isChecked) {
                GallerySettings.getInstance().setShowLocationAlbum(isChecked);
                ivOptionThree.setSelected(isChecked);
                if (isSelected) {
                    BackgroundExecutor.getInstance().execute(() -> HideDBManager.getInstance().removeAlbum(getString(StringRes.locationAlbumName)));
                }
            }
        } else if (id == ResourceIds.sdLogoSwitch) {
            boolean isChecked = !ivOptionFour.isSelected();
            if (AppConfig.showSdLogo != isChecked) {
                AppConfig.showSdLogo = isChecked;
                GallerySettings.getInstance().setShowSdLogo(isChecked);
                ivOptionFour.setSelected(isChecked);
            }
        } else if (id == ResourceIds.overlayItem) {
            new OverlayOptionDialog(SettingActivity.this, text -> {
                tvTheme.setText(text);
            }).show();
        } else if (id == ResourceIds.videoModeItem) {
            new SingleChoiceDialog(SettingActivity.this, text -> {
                tvViewMode.setText(text);
            }).show();
        } else if (id == ResourceIds.featureSwitch) {
            FeatureDialog.newInstance(this).show(getSupportFragmentManager(), FeatureDialog.class.getName());
        } else if (id == ResourceIds.stepItem) {
            new IntervalPickerDialog(this, value -> {
                tvPageCount.setText(getString(StringRes.valueFormat, value));
                MainThreadEventBus.getInstance().post(new VideoStepEvent());
            }).show();
        } else if (id == ResourceIds.slideModeItem) {
            new ColorPickerDialog(this, text -> tvSortOrder.setText(text)).show();
        } else if (id == ResourceIds.autoPlaySwitch) {
            // The store is written without comparing first. Player mute becomes true only when
            // auto-play turns on and the muted setting is on; turning auto-play off always passes
            // false. The dependent options group follows the new state.
            boolean isSelected = ivOptionFive.isSelected();
            boolean isChecked = !isSelected;
            ivOptionFive.setSelected(isChecked);
            GallerySettings.getInstance().setAutoPlayVideo(isChecked);
            PlayerManager.getInstance().setMuted(!isSelected && VideoSettings.getInstance().isMuted());
            findViewById(ResourceIds.autoPlayOptionsLayout).setVisibility(!isSelected ? View.VISIBLE : View.GONE);
        } else if (id == ResourceIds.mutedSwitch) {
            // The mute change goes to the live player and to the stored setting, so it affects
            // current playback as well as later sessions.
            boolean isChecked = !ivOptionSix.isSelected();
            ivOptionSix.setSelected(isChecked);
            PlayerManager.getInstance().setMuted(isChecked);
            VideoSettings.getInstance().setMuted(isChecked);
        } else if (id == ResourceIds.rememberPositionSwitch) {
            // ivToggleAds is the view bound to rememberPositionSwitch; its value goes to
            // VideoSettings.
            boolean adsEnabled = !ivToggleAds.isSelected();
            ivToggleAds.setSelected(adsEnabled);
            VideoSettings.getInstance().setRememberPosition(adsEnabled);
        } else if (id == ResourceIds.maxBrightnessSwitch) {
            // ivToggleBackup is the view bound to maxBrightnessSwitch; its value goes to
            // GallerySettings.
            boolean backupEnabled = !ivToggleBackup.isSelected();
            ivToggleBackup.setSelected(backupEnabled);
            GallerySettings.getInstance().setPreviewMaxBrightness(backupEnabled);
        } else if (id == ResourceIds.autoNextSwitch) {
            boolean isChecked = !ivOptionSeven.isSelected();
            ivOptionSeven.setSelected(isChecked);
            VideoSettings.getInstance().setAutoNext(isChecked);
        } else if (id == ResourceIds.loopSwitch) {
            boolean isChecked = !ivOptionEight.isSelected();
            ivOptionEight.setSelected(isChecked);
            VideoSettings.getInstance().setLoop(isChecked);
        } else if (id == ResourceIds.hiddenSwitch) {
            boolean isChecked = !ivToggleHidden.isSelected();
            if (AppConfig.hiddenEnabled != isChecked) {
                AppConfig.hiddenEnabled = isChecked;
                GallerySettings.getInstance().setHiddenEnabled(isChecked);
                ivToggleHidden.setSelected(isChecked);
            }
        } else if (id == ResourceIds.showSwitch) {
            boolean isChecked = !ivToggleShow.isSelected();
            if (AppConfig.showEnabled != isChecked) {
                AppConfig.showEnabled = isChecked;
                GallerySettings.getInstance().setShowEnabled(isChecked);
                ivToggleShow.setSelected(isChecked);
            }
        } else if (id == ResourceIds.safeSwitch) {
            // The hidePrivate change is picked up in onDestroy, which posts HidePrivacyTabEvent
            // and clears AppConfig.safeLoaded.
            boolean isChecked = !ivToggleSafe.isSelected();
            if (AppConfig.hidePrivate != isChecked) {
                AppConfig.hidePrivate = isChecked;
                GallerySettings.getInstance().setHidePrivacyTab(isChecked);
                ivToggleSafe.setSelected(isChecked);
            }
        } else if (id == ResourceIds.detailSwitch) {
            boolean isChecked = !ivToggleDetail.isSelected();
            if (AppConfig.detailEnabled != isChecked) {
                AppConfig.detailEnabled = isChecked;
                GallerySettings.getInstance().setDetailEnabled(isChecked);
                ivToggleDetail.setSelected(isChecked);
            }
        } else if (id == ResourceIds.allFilesPermissionSwitch) {
            // Below API 30 this switch does nothing.
            if (Build.VERSION.SDK_INT >= 30) {
                StorageAccess.requestAllFilesAccess(this, 2001);
            }
        } else if (id == ResourceIds.sortSwitch) {
            boolean isChecked = !ivToggleSort.isSelected();
            if (AppConfig.sortEnabled != isChecked) {
                AppConfig.sortEnabled = isChecked;
                GallerySettings.getInstance().setSortEnabled(isChecked);
                ivToggleSort.setSelected(isChecked);
                // After the sort setting changes, an ImageIndexEvent carrying 0 is posted.
                MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
            }
        } else if (id == ResourceIds.scanLimitItem) {
            // The chosen limit is applied at once unless it is 0 and the loaded item list is
            // non-empty; in that case MessageDialog4 asks first, and only its confirm action calls
            // setScanLimit. Items are loaded on a background thread and the decision is made back
            // on the UI thread.
            new SleepTimerDialog(this, limit -> BackgroundExecutor.getInstance().execute(() -> {
                List items = AlbumDataManager.getInstance().loadItems();
                runOnUiThread(() -> {
                    if (limit != 0 || items == null || items.isEmpty()) {
                        setScanLimit(limit);
                    } else {
                        new MessageDialog4(SettingActivity.this,
                                getString(StringRes.scanLimitConfirmTitle),
                                getString(StringRes.scanLimitConfirmMessage),
                                view1 -> setScanLimit(limit)
                        ).show();
                    }
                });
            })).show();
        } else if (id == ResourceIds.slideAnimItem) {
            new ThemeColorDialog(this, text -> tvSortField.setText(text)).show();
        } else if (id == ResourceIds.intervalItem) {
            showNumberInputDialog(false);
        } else if (id == ResourceIds.slideExcludeVideoSwitch) {
            boolean isChecked = !ivToggleMedia.isSelected();
            if (GallerySettings.getInstance().isSlideExcludeVideo() != isChecked) {
                GallerySettings.getInstance().setSlideExcludeVideo(isChecked);
                ivToggleMedia.setSelected(isChecked);
            }
        } else if (id == ResourceIds.slideExcludeGifSwitch) {
            boolean isChecked = !ivToggleVideo.isSelected();
            if (GallerySettings.getInstance().isSlideExcludeGif() != isChecked) {
                GallerySettings.getInstance().setSlideExcludeGif(isChecked);
                ivToggleVideo.setSelected(isChecked);
            }
        } else if (id == ResourceIds.autoSlideSwitch) {
            // isSelected is the old state, so turning auto slide on shows the duration row and
            // turning it off hides it.
            boolean isSelected = ivToggleFolder.isSelected();
            boolean isChecked = !isSelected;
            if (GallerySettings.getInstance().isAutoSlide() != isChecked) {
                GallerySettings.getInstance().setAutoSlide(isChecked);
                if (!isSelected) {
                    layoutSort.setVisibility(View.VISIBLE);
                } else {
                    layoutSort.setVisibility(View.GONE);
                }
                ivToggleFolder.setSelected(isChecked);
            }
        } else if (id == ResourceIds.durationItem) {
            showNumberInputDialog(true);
        } else if (id == ResourceIds.useEnglishSwitch) {
            // The date formatter cache is cleared before the setting changes, then every activity
            // is recreated so all screens redraw their text with the new setting.
            boolean useEnglish = !ivToggleLoop.isSelected();
            DateFormatter2.clearCache();
            GallerySettings.getInstance().setUseEnglish(useEnglish);
            ivToggleLoop.setSelected(useEnglish);
            ActivityUtils.recreateAll(this);
        } else if (id == ResourceIds.personalizedAdsSwitch) {
            boolean isChecked = !ivToggleLock.isSelected();
            ivToggleLock.setSelected(isChecked);
            ConsentManager.getInstance().setPersonalizedAds(isChecked);
        } else if (id == ResourceIds.removeAdsItem) {
            RemoveAdsActivity.launch(this);
        } else if (id == ResourceIds.subscriptionItem) {
            startActivity(new Intent(this, SubscriptionManagerActivity.class));
        } else if (id == ResourceIds.privacyOptionsItem) {
            ConsentManager.getInstance().showPrivacyOptions(this);
        } else if (id == ResourceIds.appWallItem) {
            AppWallManager.getInstance().open(this);
        } else if (id == ResourceIds.adItem) {
            AdManager.showNativeAd(this);
        } else if (id == ResourceIds.feedbackItem) {
            AndroidUtil.start(this, ActivityFeedback.class);
        } else if (id == ResourceIds.privacyPolicyItem) {
            // The policy screen takes its toolbar, text, divider and accent colors from the
            // current theme.
            PrivacyPolicyActivity.open(this, new PrivacyPolicyBuilder()
                    .setUrl("https://privacy.example/gallery/AppPrivacy.html")
                    .setUrlCn("https://privacy.example/gallery/AppPrivacy_cn.html")
                    .setToolbarBackground(new ColorDrawable(ThemeManager.getInstance().getCurrentTheme().getPrimaryColor()))
                    .setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor())
                    .setSecondaryTextColor(ThemeManager.getInstance().getCurrentTheme().getSecondaryTextColor())
                    .setDividerColor(ThemeManager.getInstance().getCurrentTheme().getDividerColor())
                    .setAccentColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor())
                    .setTitle(getString(StringRes.privacyPolicyTitle))
            );
        }
    }

    /**
     * AppWallManager callback; it only refreshes the new-item badge.
     */
    @Override
    public void onDataChanged() {
        refreshBadgeCount();
    }

    /**
     * Each snapshot taken in loadSettingsState is compared with the live value, and an event is
     * posted only for what changed. A change to hidePrivate also clears AppConfig.safeLoaded. The
     * AppWallManager listener is removed before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (adFlagCached != AppConfig.showSdLogo) {
            MainThreadEventBus.getInstance().post(SdLogoChangeEvent.create());
        }
        if (sortFlagCached != AppConfig.hiddenEnabled || displayFlagCached != AppConfig.showEnabled) {
            MainThreadEventBus.getInstance().post(DisplayOptionsEvent.create());
        }
        if (hideFlagCached != AppConfig.hidePrivate) {
            AppConfig.safeLoaded = false;
            MainThreadEventBus.getInstance().post(new HidePrivacyTabEvent());
        }
        if (backupFlagCached != GallerySettings.getInstance().isShowLocationAlbum()) {
            MainThreadEventBus.getInstance().post(HideLocationEvent.create());
        }
        AppWallManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Refreshing on every resume lets changes made in system settings or other screens appear when
     * the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshStatusViews();
        updateToolbarForMode();
    }

    /**
     * Stores the bottom edge of the viewport as a fraction of the content height. With scrollY
     * 1200, a 1000 px viewport and 3000 px content, the saved value is 2200 / 3000 = 0.7333.
     * Nothing is saved before findViews has bound scrollView, or when the content height is 0,
     * which keeps the division from dividing by zero.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scrollView == null) {
            return;
        }
        int scrollY = scrollView.getScrollY();
        int scrollViewHeight = scrollView.getHeight();
        int contentHeight = scrollView.getChildAt(0).getHeight();
        if (contentHeight > 0) {
            // Position of the visible bottom edge relative to the content height
            float scrollPercent = (float) (scrollY + scrollViewHeight) / contentHeight;
            outState.putFloat("scrollPercent", scrollPercent);
        }
    }

    /**
     * Runs on a BackgroundExecutor thread after setScanLimit. It loads the items there and hands
     * the list to deleteItems on the UI thread.
     */
    @Override
    public void run() {
        List items = AlbumDataManager.getInstance().loadItems();
        runOnUiThread(() -> deleteItems(items));
    }
}
