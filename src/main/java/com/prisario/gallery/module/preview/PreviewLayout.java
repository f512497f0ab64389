/*
 * A full-screen media preview overlay shown inside a host activity. A show method copies the given
 * list into items and wires the views once. It then builds a ViewPager2 adapter over that list and
 * registers this view on the main-thread event bus; close undoes the window flags, brightness,
 * status bar colour and bus registration. currentIndex tracks the pager position and is updated by
 * PageChangeListener, by getCurrentEntity and by the bus handlers, which edit items in place
 * before calling notifyDataSetChanged and refreshInfo. A slideshow controller, an idle timer
 * posted on the main-thread handler and the bar visibility helpers all read isLocked,
 * selectCallback and isMemoryManager to decide what is shown.
 */
package com.prisario.gallery.module.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import gallery.adapter.PreviewAdapter;

import app.album.AdController;
import app.album.AlbumHelper;
import app.album.SelectionManager;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MemoryAddActivity;
import com.prisario.gallery.activity.MemoryManagerActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.RemoveAdsActivity;
import com.prisario.gallery.activity.SetStoryCoverActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.MediaInfoEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.dragview.SlideUpLayout;

import app.common.AlbumNameHelper;
import app.common.AppConfig;
import app.common.BillingGate;
import app.common.DateFormatter2;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.common.ViewUtils;
import app.common.WindowBrightness;

import app.format.TransitionConstants;

import app.data.HideDBManager;

import app.dialog.ConfirmDialog;
import app.dialog.DialogHelper;
import app.dialog.ImageInfoDialog;
import app.dialog.PermissionRequestDialog;
import app.dialog.PreviewMenuDialog;
import app.dialog.SettingPromptDialog;
import app.dialog.TextInputDialog;

import app.subtitle.SubtitleDownloadTask;

import app.event.AlbumEmptyEvent;
import app.event.CancelLockEvent;
import app.event.EditSyncEvent;
import app.event.GroupListEvent;
import app.event.ImageIndexEvent;
import app.event.ImageSelectEvent;
import app.event.IndexEvent;
import app.event.ItemListEvent;
import app.event.ListEvent;
import app.event.LockPrivateEventBus;
import app.event.MainThreadEventBus;
import app.event.PrivacyChangeEvent;
import app.event.RangeEvent;
import app.event.RefreshEvent;
import app.event.StoryChangeEvent;
import app.event.ViewRefreshEvent;

import org.greenrobot.eventbus.Subscribe;

import executor.BackgroundExecutor;

import feedback.HapticFeedback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import inset.InsetListener;

import app.menu.DefaultMenuItems;
import app.menu.DetailMenuPopup;
import app.menu.ImageMenuPopup;
import app.menu.MenuItem2;
import app.menu.MenuItemCallback;
import app.menu.MenuPopupBase;
import app.menu.MoreMenuPopup;

import option.SelectOptions;

import permission.PermissionChecker;

import screen.KeepScreenOn;
import app.player.PlayerManager;

import app.database.AlbumDataManager;

import recent.LastPathHolder;

import app.ids.ColorRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import theme.Theme;
import theme.ThemeManager;

import slideshow.SlideShowController;

import app.storage.StorageAccess;

import app.player.event.SubtitleChangeEvent;

import theme.ThemeConfig;

import app.base.BaseDialog;

import util.DensityUtils;
import app.util.DeviceUtils;
import app.util.FileUtils;
import util.KeyboardUtils;
import util.StatusBarUtils;
import util.ToastUtils;

/**
 * Serves as the click listener for every toolbar button and as the menu-item listener for each
 * popup it creates. Its inset callback pads the bottom container in portrait.
 */
public class PreviewLayout extends FrameLayout
        implements View.OnClickListener, MenuPopupBase.MenuItemListener, InsetListener {
    private BaseActivity activity;
    private GroupEntity group;
    private final ArrayList<ImageEntity> items = new ArrayList<>();
    private ViewPager2 viewPager;
    private ViewGroup bottomBar, infoBar;
    private PreviewAdapter pagerAdapter;
    /**
     * Kept so setupViewPager can unregister the previous PageChangeListener before registering a
     * new one. Without that, each repeated show would add another callback and run the
     * page-selected logic several times per swipe.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * These are the last horizontal system-window insets applied. The inset listener re-pads
     * bottomBar only when either value differs from them.
     */
    private int paddingLeft, paddingRight;
    private View toolbarBottom;
    /**
     * Position in items taken to be on screen. It is set by the show call, PageChangeListener,
     * getCurrentEntity (which re-reads the pager) and the bus handlers. Several handlers index
     * items with it directly, so it has to stay within range after removals.
     */
    private int currentIndex;
    /**
     * Derived only from the first item in setupViewPager. It decides which lock or unlock button
     * shows, whether a CancelLockEvent closes the preview, whether onLockPrivate reopens the lock,
     * and whether hideBarsTemporarily hides the bars.
     */
    private boolean isPrivateItem;
    /**
     * Non-null only when opened through showPreviewForSelect. Its presence switches to selection
     * mode: the select box shows, the info bar and the hide and rotate icons go away, and
     * scheduleAutoHide never starts the idle countdown.
     */
    private SelectionManager selectCallback;
    private View toolbarView;
    private View bottomBarView;
    private ImageView hideIcon;
    private ImageView decryptIcon;
    private ImageView infoIcon;
    private TextView nameText;
    private TextView dateText;
    private TextView timeText;
    private TextView pathText;
    private boolean isLandscape;
    private ImageView selectImage;
    /**
     * True when the host is MemoryManagerActivity; it is set in setupViewPager. It shows the
     * memory menu icon instead of the select box and keeps both the info bar and the idle
     * countdown off.
     */
    private boolean isMemoryManager;
    private ImageView memoryIcon;
    private MenuPopupBase popupMenu;
    private View contentBackground;
    /**
     * Runs after the idle delay set by scheduleAutoHide. It starts the slideshow only if the
     * preview is not locked and no show is already playing, then sets isLocked so later runs do
     * nothing until attachToActivity clears the flag.
     */
    private final Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            if (!isLocked && (slideHelper == null || !slideHelper.isPlaying())) {
                startSlideShow();
                isLocked = true;
            }
        }
    };
    private SlideShowController slideHelper;
    /**
     * Set by showPreviewAtEnd. It makes the show method start the slideshow at once, skips the
     * idle countdown in attachToActivity, blocks video auto-play and makes configureKeepScreen
     * keep the screen on.
     */
    private boolean slideShowMode;
    private View topBar;
    private View bottomInsetView, hintView;
    /**
     * Once true, the idle task does nothing. The flag is set by the task itself, by pauseSlideShow
     * and by the slideshow stop callback, and is cleared only in attachToActivity.
     */
    private boolean isLocked;
    /**
     * Starts at 15 and is replaced by the system screen_off_timeout value in configureKeepScreen
     * when slideshow mode or auto-slide is on. scheduleAutoHide uses it as an upper bound on the
     * idle delay.
     */
    private int screenTimeout = 15;
    private boolean autoPlayEnabled;
    /**
     * Set just before opening a dialog or screen that will take window focus. On focus loss,
     * onWindowFocusChanged consumes it once to decide whether the top and bottom bars stay
     * visible.
     */
    private boolean waitingResult = false;
    /**
     * Supplies the item lists for the popups created here. Each call reads the current entity, so
     * the lists match the page showing when the popup opens.
     */
    private final MenuItemCallback menuProvider = new MenuItemCallback() {

        @Override
        public List getMemoryItems() {
            // The insertion order is the display order. A private entity with an empty original
            // path gets only move-to-private; one with an original path gets move and restore.
            // Non-private entities get rename, copy and move, and crop and wallpaper appear only
            // for still images that are not GIFs.
            List items = new ArrayList<>();
            ImageEntity entity = getCurrentEntity();
            if (!entity.isPrivate()) {
                items.add(MenuItem2.create(StringRes.rename));
            }
            if (entity.isImage()) {
                if (!AlbumNameHelper.isGif(entity)) {
                    items.add(MenuItem2.create(StringRes.crop));
                }
            }
            items.add(MenuItem2.create(StringRes.slideshow));
            if (!entity.isPrivate()) {
                items.add(MenuItem2.create(StringRes.copy_to));
                items.add(MenuItem2.create(StringRes.move_to));
            }
            if (entity.isPrivate()) {
                if (TextUtils.isEmpty(entity.getOriginalPath())) {
                    items.add(MenuItem2.create(StringRes.move_to_private_album));
                } else {
                    items.add(MenuItem2.create(StringRes.move_to));
                    items.add(MenuItem2.create(StringRes.restore));
                }
            }
            items.add(MenuItem2.create(StringRes.details));
            if (entity.isImage()) {
                if (!AlbumNameHelper.isGif(entity)) {
                    items.add(MenuItem2.create(StringRes.set_wallpaper));
                }
            }
            return items;
        }

        @Override
        public List getDefaultItems() {
            return DefaultMenuItems.create();
        }

        @Override
        public List getPreviewItems() {
            List items = new ArrayList<>();
            items.add(MenuItem2.create(StringRes.share));
            items.add(MenuItem2.create(StringRes.remove_from_story));
            items.add(MenuItem2.create(StringRes.delete_from_device));
            return items;
        }
    };
    /**
     * Main-looper handler that holds every posting of autoHideTask. The removeCallbacks calls only
     * cancel a pending task because they use this same instance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the preview layout into this view straight away. The other children are wired later
     * in initViews, because that needs the host activity passed to a show method.
     */
    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(getContext(), ResourceIdsGroupOne.layout_preview, this);
        hintView = findViewById(ResourceIds.preview_hint);
        StatusBarUtils.applyStatusBarPadding(hintView);
    }

    private void reserved() {
    }

    /**
     * The hint stays hidden in landscape. Callers must update isLandscape before calling this.
     */
    private void updateHintVisibility() {
        if (hintView != null) {
            if (isLandscape) {
                hintView.setVisibility(GONE);
            } else {
                hintView.setVisibility(VISIBLE);
            }
        }
    }

    // Closes the preview when too many items change at once.
    private boolean checkRemoveThreshold(int count) {
        if (count > 50) {
            close();
            return true;
        }
        return false;
    }

    /**
     * Repaints the info bar from the page currently in the pager and does nothing on an empty
     * list. Reading getCurrentEntity also resyncs currentIndex with the pager.
     */
    private void refreshInfo() {
        if (!items.isEmpty()) {
            ImageEntity entity = getCurrentEntity();
            nameText.setText(FileUtils.getFileName(entity.getPath()));
            if (entity.getDateTaken() != 0) {
                dateText.setText(DateFormatter2.formatDate(entity.getDateTaken()));
                timeText.setText(DateFormatter2.formatTime(entity.getDateTaken()));
            } else {
                dateText.setText("");
                timeText.setText("");
            }
            // An address equal to the literal unknow_address counts as missing. A comma with no
            // following whitespace gets a space, so Paris,France becomes Paris, France while
            // Paris, France stays as it is.
            if (!TextUtils.isEmpty(entity.getAddress()) && !entity.getAddress().equals("unknow_address")) {
                String newPath = entity.getAddress().replaceAll(",(?!\\s)", ", ");
                pathText.setText(newPath);
            } else {
                pathText.setText("");
            }
            // The icon is selected while the entity is visible, so selected means not hidden.
            hideIcon.setSelected(!entity.isHidden());

            if (!isMemoryManager && selectCallback != null) {
                boolean selected = selectCallback.isSelected(entity);
                selectImage.setSelected(selected);

                boolean visible = !(activity instanceof SetStoryCoverActivity);
                // When adding to a story, the select box is hidden for items that already belong
                // to that story. group is cast to Story here, so this host has to pass a Story as
                // the group.
                if (activity instanceof MemoryAddActivity) {
                    visible = entity.getStoryId() != ((Story) group).getStoryId();
                }
                selectImage.setVisibility(visible ? VISIBLE : GONE);
            }

            // The rotate button appears only outside selection mode for still non-GIF images.
            // Video edit appears only for non-private videos, and image edit only for non-GIF
            // images.
            decryptIcon.setVisibility(
                    selectCallback == null && entity.isImage() && !AlbumNameHelper.isGif(entity)
                            ? VISIBLE : GONE);
            infoBar.findViewById(ResourceIds.preview_video_edit).setVisibility(
                    !entity.isImage() && !entity.isPrivate() ? VISIBLE : GONE);
            infoBar.findViewById(ResourceIds.preview_image_edit).setVisibility(
                    entity.isImage() && !AlbumNameHelper.isGif(entity) ? VISIBLE : GONE);
            hideIcon.setVisibility(selectCallback == null && !entity.isPrivate() ? VISIBLE : GONE);
        }
    }

    /**
     * Hiding needs window focus, so a tap that arrives while a dialog holds focus does not strip
     * the bars; showing has no such check.
     */
    public void toggleBars() {
        if (bottomBar.getVisibility() == VISIBLE) {
            if (hasWindowFocus()) {
                hideChrome();
            }
        } else {
            showChrome();
        }
    }

    /**
     * With ads enabled, both orientations only hide the status bar. Without ads, landscape hides
     * just the navigation bar and portrait hides all system UI. The info bar is left alone in
     * memory-manager or selection mode, where setupViewPager already set it to GONE.
     */
    private void hideChrome() {
        if (!isMemoryManager && selectCallback == null) {
            infoBar.setVisibility(INVISIBLE);
        }
        contentBackground.setBackgroundColor(getResources().getColor(ColorRes.black));
        bottomBar.setVisibility(GONE);

        if (AdController.enabled) {
            if (isLandscape) {
                activity.hideStatusBar();
            } else {
                activity.hideStatusBar();
            }
        } else {
            if (isLandscape) {
                activity.hideNavigationBar();
            } else {
                activity.hideSystemUi();
            }
        }
    }

    /**
     * Mirrors hideChrome and restores the theme's preview background instead of black.
     */
    private void showChrome() {
        if (!isMemoryManager && selectCallback == null) {
            infoBar.setVisibility(VISIBLE);
        }
        bottomBar.setVisibility(VISIBLE);
        ThemeConfig config = (ThemeConfig) ThemeManager.getInstance().getTheme();
        contentBackground.setBackgroundColor(config.getPreviewBackgroundColor());
        if (AdController.enabled) {
            if (isLandscape) {
                activity.hideStatusBar();
            } else {
                activity.showStatusBar();
            }
        } else {
            if (isLandscape) {
                activity.hideStatusBar();
                activity.showNavigationBar();
            } else {
                activity.showSystemUi();
            }
        }
    }

    /**
     * Needs initViews to have run because it touches the cached views. A new adapter is built over
     * the shared items list on each call, so later in-place edits to items only need
     * notifyDataSetChanged. An empty list closes the preview at once.
     */
    private void setupViewPager() {
        if (items != null && !items.isEmpty()) {
            autoPlayEnabled = GallerySettings.getInstance().isAutoPlayVideo();
            configureKeepScreen();
            pagerAdapter = new PreviewAdapter(activity, items);
            viewPager.setAdapter(pagerAdapter);
            // The initial jump happens before the callback is registered, so it does not pass
            // through PageChangeListener. refreshInfo and autoPlayVideo are called directly below
            // to cover that first page.
            viewPager.setCurrentItem(currentIndex, false);
            if (pageChangeCallback != null) {
                viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            }
            pageChangeCallback = new PageChangeListener(this);
            viewPager.registerOnPageChangeCallback(pageChangeCallback);
            isMemoryManager = activity instanceof MemoryManagerActivity;
            if (!items.isEmpty()) {
                // Only the first item is checked; the whole session is treated as private or not
                // based on it.
                if (items.get(0).isPrivate()) {
                    findViewById(ResourceIds.preview_lock).setVisibility(GONE);
                    findViewById(ResourceIds.preview_unlock).setVisibility(VISIBLE);
                    hideIcon.setVisibility(GONE);
                    isPrivateItem = true;
                } else {
                    findViewById(ResourceIds.preview_lock).setVisibility(VISIBLE);
                    findViewById(ResourceIds.preview_unlock).setVisibility(GONE);
                    hideIcon.setVisibility(VISIBLE);
                    isPrivateItem = false;
                }
            }
            if (isMemoryManager) {
                bottomBar.setVisibility(VISIBLE);
                infoBar.setVisibility(GONE);
                hideIcon.setVisibility(GONE);
                infoIcon.setVisibility(GONE);
                selectImage.setVisibility(GONE);
                memoryIcon.setVisibility(VISIBLE);
            } else if (selectCallback != null) {
                bottomBar.setVisibility(VISIBLE);
                infoBar.setVisibility(GONE);
                hideIcon.setVisibility(GONE);
                infoIcon.setVisibility(GONE);
                selectImage.setVisibility(VISIBLE);
            } else {
                bottomBar.setVisibility(VISIBLE);
                infoIcon.setVisibility(VISIBLE);
                selectImage.setVisibility(GONE);
                autoPlayVideo();
            }
            // Runs after the mode-specific block, so infoBar is made visible again only outside
            // memory-manager and selection modes.
            showChrome();
            if (AdController.enabled) {
                activity.hideNavigationBar();
            }
            refreshInfo();
            // On API 34 and later, when the activity holds BaseActivity.VISUAL_MEDIA_PERMISSION,
            // the current file is probed for readability 100 ms later and a permission dialog is
            // opened if it cannot be read. If the preview has gone in the meantime, close runs
            // again instead and nothing is probed.
            if (Build.VERSION.SDK_INT >= 34 && PermissionChecker.hasPermissions(activity,
                    BaseActivity.VISUAL_MEDIA_PERMISSION)) {
                viewPager.postDelayed(() -> {
                    if (getVisibility() == GONE) {
                        close();
                        return;
                    }
                    ImageEntity entity = getCurrentEntity();
                    try {
                        if (!new File(entity.getPath()).canRead()) {
                            waitingResult = true;
                            new PermissionRequestDialog(activity).show();
                        }
                    } catch (Exception ignored) {
                    }
                }, 100);
            }
            // The loader copies items when it is constructed here on the calling thread, then
            // fills in metadata in the background.
            BackgroundExecutor.getInstance().execute(new MediaInfoLoader());
        } else {
            close();
        }
    }

    /**
     * Finding views and attaching listeners happens only on the first call, while viewPager is
     * still null. The part after that block re-applies per-show state such as orientation, bottom
     * spacing and the date and address visibility settings.
     */
    private void initViews() {
        if (viewPager == null) {
            contentBackground = findViewById(ResourceIds.preview_background);
            viewPager = findViewById(ResourceIds.preview_pager);
            KeepScreenOn.apply(viewPager, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            SlideUpLayout slideUpLayout = findViewById(ResourceIds.preview_slide_up);
            slideUpLayout.setCallback(new SlideUpLayout.Callback() {
                @Override
                public void onDismiss() {
                    close();
                }

                @Override
                public void onShowInfo() {
                    // Ignores a second swipe-up within the double-click window so two info dialogs
                    // are not stacked.
                    if (ViewUtils.isDoubleClick()) {
                        return;
                    }
                    List<ImageEntity> fileEntities = new ArrayList<>();
                    fileEntities.add(getCurrentEntity());
                    waitingResult = true;
                    ImageInfoDialog.newInstanceWithViews(activity, fileEntities,
                            topBar, bottomBarView).show(activity.getSupportFragmentManager(),
                            activity.getClass().toString());
                }
            });
            slideUpLayout.setViews(contentBackground, viewPager);
            bottomInsetView = findViewById(ResourceIds.preview_bottom_container);
            topBar = findViewById(ResourceIds.preview_top_container);
            toolbarBottom = findViewById(ResourceIds.preview_top_space);
            bottomBarView = findViewById(ResourceIds.preview_bottom_bar);
            bottomBar = findViewById(ResourceIds.preview_bar_layout);
            bottomBar.setOnClickListener(this);
            infoBar = findViewById(ResourceIds.preview_info_layout);
            slideUpLayout.addChromeView(bottomBar);
            slideUpLayout.addChromeView(infoBar);
            selectImage = findViewById(ResourceIds.preview_select);
            selectImage.setOnClickListener(this);
            memoryIcon = findViewById(ResourceIds.preview_memory_more);
            memoryIcon.setOnClickListener(this);
            toolbarView = findViewById(ResourceIds.preview_toolbar);
            nameText = findViewById(ResourceIds.preview_name);
            dateText = findViewById(ResourceIds.preview_date);
            timeText = findViewById(ResourceIds.preview_time);
            pathText = findViewById(ResourceIds.preview_address);
            findViewById(ResourceIds.preview_back).setOnClickListener(this);
            decryptIcon = findViewById(ResourceIds.preview_rotate);
            decryptIcon.setOnClickListener(this);
            hideIcon = findViewById(ResourceIds.preview_hide);
            hideIcon.setOnClickListener(this);
            infoIcon = findViewById(ResourceIds.preview_info);
            infoIcon.setOnClickListener(this);

            findViewById(ResourceIds.preview_lock).setOnClickListener(this);
            findViewById(ResourceIds.preview_unlock).setOnClickListener(this);
            findViewById(ResourceIds.preview_video_edit).setOnClickListener(this);
            findViewById(ResourceIds.preview_image_edit).setOnClickListener(this);
            findViewById(ResourceIds.preview_delete).setOnClickListener(this);
            findViewById(ResourceIds.preview_share).setOnClickListener(this);
            findViewById(ResourceIds.preview_more).setOnClickListener(this);
        }

        topBar.setVisibility(VISIBLE);

        // A 10 dp minimum height applies only outside selection mode when ads are enabled.
        // Otherwise 0 clears any value left from an earlier show.
        bottomBarView.setMinimumHeight(
                selectCallback == null && AdController.enabled ? DensityUtils.dp2px(activity, 10) : 0);
        bottomBarView.setVisibility(VISIBLE);
        isLandscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        toolbarBottom.setVisibility(isLandscape ? GONE : VISIBLE);
        updateHintVisibility();

        reserved();

        boolean showTime = GallerySettings.getInstance().isShootTime();
        dateText.setVisibility(showTime ? VISIBLE : GONE);
        timeText.setVisibility(showTime ? VISIBLE : GONE);

        pathText.setVisibility(GallerySettings.getInstance().isShootAddress() ? VISIBLE : GONE);
    }

    /**
     * Overwrites currentIndex with the pager position clamped into range. With 5 items and the
     * pager reporting 7, currentIndex becomes 4. An empty list yields a fresh ImageEntity rather
     * than null, so callers use the result without a check.
     */
    private ImageEntity getCurrentEntity() {
        if (items != null && !items.isEmpty()) {
            currentIndex = viewPager.getCurrentItem();

            if (currentIndex < 0) {
                currentIndex = 0;
            } else if (currentIndex >= items.size()) {
                currentIndex = items.size() - 1;
            }

            return items.get(currentIndex);
        }
        return new ImageEntity();
    }

    /**
     * Opens the player for the current page when auto-play is on, slideshow mode is off, no
     * slideshow is playing, the page is a video and the player state is not 2. It indexes items
     * with currentIndex without resyncing it. Any exception is printed and ignored.
     */
    private void autoPlayVideo() {
        if (autoPlayEnabled && !slideShowMode) {
            try {
                ImageEntity entity = items.get(currentIndex);
                if ((slideHelper == null || !slideHelper.isPlaying()) && !entity.isImage()
                        && PlayerManager.getInstance().getPlaybackState().getState() != 2) {
                    PlayerManager.getInstance().play(pagerAdapter.getItems(), entity, 0);
                    VideoPlayActivity.open(activity, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * screen_off_timeout is the system timeout in milliseconds. If the setting is missing,
     * screenTimeout keeps its previous value.
     */
    private void configureKeepScreen() {
        if (slideShowMode || GallerySettings.getInstance().isAutoSlide()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenTimeout =
                        Settings.System.getInt(activity.getContentResolver(), "screen_off_timeout");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The controller is created once per preview session; close sets slideHelper to null so the
     * next slideshow builds a new one. When the show stops on an entity, the callback locks the
     * idle timer, moves the pager to that entity without animation and shows the chrome.
     */
    private void initSlideTouch() {
        if (slideHelper == null) {
            SlideTouchLayout slideTouchLayout = findViewById(ResourceIds.preview_slide_touch);
            slideTouchLayout.setPauseListener(this::pauseSlideShow);
            slideHelper = new SlideShowController(activity, slideTouchLayout, entity -> {
                isLocked = true;
                currentIndex = items.indexOf(entity);
                viewPager.setCurrentItem(currentIndex, false);
                showChrome();
            });
        }
    }

    /**
     * Order matters here. The state fields are set before initViews and setupViewPager read them,
     * and attachToActivity registers on the bus only after the adapter exists, since the handlers
     * call pagerAdapter. The list is copied into items, so edits made here do not alter the
     * caller's list object.
     */
    private void showWithParams(BaseActivity activity, List list, int currentIndex,
                                SelectionManager selectCallback, GroupEntity folder,
                                boolean slideShow) {
        this.activity = activity;
        items.clear();
        items.addAll(list);
        this.currentIndex = currentIndex;
        this.selectCallback = selectCallback;
        group = folder;
        slideShowMode = slideShow;
        initViews();
        setupViewPager();
        attachToActivity();
        if (slideShowMode) {
            startSlideShow();
        }
        if (AdController.enabled) {
            BasePreviewActivity.setPreviewLocked(true);
        }
        // Only the left and right insets are used, as padding on bottomBar. The insets are
        // returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this, (view, windowInsetsCompat) -> {
            if (bottomBar != null) {
                int leftInsetPx = windowInsetsCompat.getSystemWindowInsetLeft();
                int rightInsetPx = windowInsetsCompat.getSystemWindowInsetRight();
                if (leftInsetPx != paddingLeft || rightInsetPx != paddingRight) {
                    paddingLeft = leftInsetPx;
                    paddingRight = rightInsetPx;

                    bottomBar.setPadding(paddingLeft, 0, paddingRight, 0);
                }
            }
            return windowInsetsCompat;
        });
    }

    public void showPreview(BaseActivity activity, List list, int currentIndex,
                            GroupEntity folder) {
        showWithParams(activity, list, currentIndex, null, folder, false);
    }

    public void showPreviewForSelect(BaseActivity activity, List list, int currentIndex,
                                     SelectionManager selectCallback, GroupEntity folder) {
        showWithParams(activity, list, currentIndex, selectCallback, folder, false);
    }

    /**
     * This always starts a slideshow. When the slide mode setting is 3 it begins at the last item,
     * otherwise at the first.
     */
    public void showPreviewAtEnd(BaseActivity activity, List list, GroupEntity folder) {
        int start = 0;
        if (GallerySettings.getInstance().getSlideMode() == 3) {
            start = list.size() - 1;
        }
        showWithParams(activity, list, start, null, folder, true);
    }

    /**
     * Cancels any pending idle task because a show is now running. The bars are hidden and the
     * background set to black directly here, not through hideChrome.
     */
    private void startSlideShow() {
        initSlideTouch();
        if (AdController.enabled) {
            activity.hideStatusBar();
        } else {
            activity.hideSystemUi();
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideHelper.setData(items, getCurrentEntity());
        slideHelper.start();
        bottomBar.setVisibility(GONE);
        infoBar.setVisibility(GONE);
        contentBackground.setBackgroundColor(getResources().getColor(ColorRes.black));
        handler.removeCallbacks(autoHideTask);
    }

    /**
     * Resets isLocked so the idle timer can fire again in this session. Any exception from bus
     * registration is printed and ignored.
     */
    protected void attachToActivity() {
        this.setVisibility(VISIBLE);
        isLocked = false;
        Theme theme = ThemeManager.getInstance().getTheme();
        StatusBarUtils.setStatusBarColor(activity, theme.getPreviewStatusBarColor());
        if (GallerySettings.getInstance().isPreviewMaxBrightness()) {
            WindowBrightness.setBrightness(activity, 1.0F);
        }
        ((BasePreviewActivity) activity).onPreviewModeChanged(true);
        if (activity instanceof MainActivity) {
            requestFocus();
            KeyboardUtils.hideKeyboard(this, activity);
        }
        if (!slideShowMode) {
            scheduleAutoHide();
        }
        try {
            MainThreadEventBus.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the idle countdown. It is called on every touch dispatch, on focus gain and when
     * the more menu closes, so interaction keeps pushing the slideshow start back. It acts only
     * while the preview is visible, in normal browsing mode, with auto-slide enabled.
     */
    private void scheduleAutoHide() {
        if (this.getVisibility() == VISIBLE && !isMemoryManager && selectCallback == null
                && GallerySettings.getInstance().isAutoSlide()) {
            handler.removeCallbacks(autoHideTask);
            // The delay is the smaller of the auto-hide time in milliseconds and screenTimeout.
            // With autoSlideTime 5 and a 30000 ms system timeout, the task runs after 5000 ms.
            long delay = AppConfig.autoSlideTime * 1000 > screenTimeout
                    ? screenTimeout : AppConfig.autoSlideTime * 1000L;
            handler.postDelayed(autoHideTask, delay);
        }
    }

    /**
     * slideHelper is set only by initSlideTouch, so this needs a slideshow to have been started.
     * Setting isLocked stops the idle task from restarting the show.
     */
    public void pauseSlideShow() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideHelper.stop();
        isLocked = true;
    }

    /**
     * Back first pauses a playing slideshow and then closes a visible preview. A false return lets
     * the host activity handle back itself.
     */
    public boolean handleBack() {
        if (slideHelper != null && slideHelper.isPlaying()) {
            pauseSlideShow();
            return true;
        } else if (this.getVisibility() == VISIBLE) {
            close();
            return true;
        }
        return false;
    }

    /**
     * Visibility goes to GONE first so delayed callbacks that check visibility treat the preview
     * as closed. The activity-dependent cleanup runs only when a show method has set activity.
     * Dropping slideHelper makes a later session build a fresh controller.
     */
    public void close() {
        setVisibility(GONE);
        if (GallerySettings.getInstance().isPreviewMaxBrightness()) {
            WindowBrightness.setBrightness(activity, -1.0F);
        }

        if (activity != null) {
            handler.removeCallbacks(autoHideTask);
            if (popupMenu != null) {
                popupMenu.onDismiss();
            }
            try {
                MainThreadEventBus.getInstance().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (AdController.enabled) {
                activity.showStatusBar();
                activity.showNavigationBar();
            } else {
                activity.showSystemUi();
            }

            BasePreviewActivity.setPreviewLocked(false);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ThemeConfig config = (ThemeConfig) ThemeManager.getInstance().getTheme();
            StatusBarUtils.setStatusBarColor(activity, config.getStatusBarColor());
            slideHelper = null;
            activity.refreshData();
            if (activity instanceof MainActivity) {
                if (BillingGate.shouldShowBilling()) RemoveAdsActivity.launch(activity);
            }
            ((BasePreviewActivity) activity).onPreviewModeChanged(false);
        }
    }

    /**
     * While the host is paused, brightness returns to the system default (-1) if the preview is
     * visible and the max-brightness setting is on.
     */
    public void onHostPause() {
        if (this.getVisibility() == VISIBLE && GallerySettings.getInstance().isPreviewMaxBrightness()) {
            WindowBrightness.setBrightness(activity, -1.0F);
        }
    }

    /**
     * On resume, max brightness and the preview status bar colour are applied again, but only
     * while the preview is visible.
     */
    public void onHostResume() {
        if (this.getVisibility() == VISIBLE && GallerySettings.getInstance().isPreviewMaxBrightness()) {
            WindowBrightness.setBrightness(activity, 1.0F);
        }
        if (this.getVisibility() == VISIBLE) {
            ThemeConfig config = (ThemeConfig) ThemeManager.getInstance().getTheme();
            StatusBarUtils.setStatusBarColor(activity, config.getPreviewStatusBarColor());
        }
    }

    /**
     * On focus gain, the bars are shown again and the idle countdown restarts. On focus loss, the
     * bars are hidden when a setting prompt or text input dialog is on top, and a pending
     * waitingResult is consumed: a PreviewMenuDialog keeps the bars, anything else hides them. The
     * idle task is cancelled on every focus loss, so the slideshow does not start behind another
     * window.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (this.getVisibility() == VISIBLE) {
                if (AdController.enabled) {
                    activity.hideNavigationBar();
                }
            }

            scheduleAutoHide();

            if (bottomInsetView != null) {
                topBar.setVisibility(VISIBLE);
                bottomBarView.setVisibility(VISIBLE);
            }
            return;
        } else {
            if (topBar != null) {
                BaseDialog dialog = activity.getTopDialog();
                if (dialog instanceof SettingPromptDialog
                        || dialog instanceof TextInputDialog) {
                    if (AdController.enabled) {
                        activity.showNavigationBar();
                    }
                    topBar.setVisibility(INVISIBLE);
                    bottomBarView.setVisibility(INVISIBLE);
                }
            }
        }
        if (topBar != null && waitingResult) {
            waitingResult = false;
            if (activity.getTopDialog() instanceof PreviewMenuDialog) {
                topBar.setVisibility(VISIBLE);
                bottomBarView.setVisibility(VISIBLE);
            } else {
                if (AdController.enabled) {
                    activity.showNavigationBar();
                }
                topBar.setVisibility(INVISIBLE);
                bottomBarView.setVisibility(INVISIBLE);
            }
        }

        handler.removeCallbacks(autoHideTask);
    }

    /**
     * Finishes an edit after the all-files access request. onClick asks with code 2006 for video
     * edit and 2007 for image edit, and the matching action runs here. Other codes are ignored.
     */
    public void handleRequestResult(int code) {
        if (viewPager != null) {
            if (code == 2006) {
                ImageActions.cutVideo(activity, items.get(viewPager.getCurrentItem()));
            } else if (code == 2007) {
                ImageActions.editImage(activity, getCurrentEntity());
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public GroupEntity getGroup() {
        return group;
    }

    /**
     * Returns the live list that the adapter displays, not a copy.
     */
    public ArrayList getItems() {
        return items;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getTitleId() == StringRes.set_as) {
            List<ImageEntity> entities = new ArrayList<>();
            entities.add(getCurrentEntity());
            waitingResult = true;
            ImageActions.setAsWallpaper(activity, entities.get(0), new SelectOptions(true));
        } else if (item.getTitleId() == StringRes.copy_to) {
            List<ImageEntity> fileEntities = new ArrayList<>(1);
            fileEntities.add(getCurrentEntity());
            MoveToAlbumActivity.start(activity, fileEntities, true);
        } else if (item.getTitleId() == StringRes.move_to) {
            ImageEntity entity = getCurrentEntity();
            List<ImageEntity> fileEntities = new ArrayList<>(1);
            fileEntities.add(entity);
            if (entity.isPrivate()) {
                MoveToPrivacyAlbumActivity.startForMoveList(activity, fileEntities);
            } else {
                MoveToAlbumActivity.start(activity, fileEntities, false);
            }
        } else if (item.getTitleId() == StringRes.slideshow) {
            startSlideShow();
        } else if (item.getTitleId() == StringRes.more) {
            popupMenu = new ImageMenuPopup(activity, menuProvider, this);
            popupMenu.show(anchor);
        } else if (item.getTitleId() == StringRes.rotateLeft) {
            // Left rotation passes 270 rather than a negative angle.
            ImageActions.rotateImage(getCurrentEntity(), 270);
        } else if (item.getTitleId() == StringRes.rotateRight) {
            ImageActions.rotateImage(getCurrentEntity(), 90);
        } else if (item.getTitleId() == StringRes.rotate180) {
            ImageActions.rotateImage(getCurrentEntity(), 180);
        } else if (item.getTitleId() == StringRes.rename) {
            ImageEntity entity = getCurrentEntity();
            SelectOptions options = DeviceUtils.isTablet()
                    ? new SelectOptions(false) : new SelectOptions(topBar, bottomBarView, false);
            waitingResult = true;
            DialogHelper.showRenameDialog(activity, entity, options, d -> refreshInfo());
        } else if (item.getTitleId() == StringRes.delete || item.getTitleId() == StringRes.recycle) {
            List<ImageEntity> fileEntities = new ArrayList<>(1);
            fileEntities.add(getCurrentEntity());
            SelectOptions options;
            if (DeviceUtils.isTablet()) {
                options = new SelectOptions(true);
            } else {
                options = new SelectOptions(topBar, bottomBarView, false);
            }
            waitingResult = true;

            ImageActions.deleteImagesAdaptive(activity, fileEntities, null, options);
        } else if (item.getTitleId() == StringRes.crop) {
            waitingResult = true;
            ImageActions.editImage(activity, getCurrentEntity());
        } else if (item.getTitleId() == StringRes.set_wallpaper) {
            ImageActions.setAsWallpaper(activity, getCurrentEntity());
        } else if (item.getTitleId() == StringRes.details) {
            DialogHelper.showImageInfo(activity, getCurrentEntity());
        } else if (item.getTitleId() == StringRes.restore) {
            List<ImageEntity> fileEntities = new ArrayList<>(1);
            fileEntities.add(getCurrentEntity());
            // The move out of privacy runs off the main thread. On success, the toast and
            // PrivacyChangeEvent are posted to the UI thread, and that event's handler removes the
            // current page from items.
            BackgroundExecutor.getInstance().execute(() -> {
                if (AlbumDataManager.getInstance().moveOutOfPrivacy(fileEntities, "")) {
                    activity.runOnUiThread(() -> {
                        ToastUtils.show(activity,
                                activity.getString(StringRes.restored_count, 1));
                        MainThreadEventBus.getInstance().post(new PrivacyChangeEvent());
                    });
                }
            });
        } else if (item.getTitleId() == StringRes.move_to_private_album) {
            List<ImageEntity> fileEntities = new ArrayList<>(1);
            fileEntities.add(getCurrentEntity());
            MoveToPrivacyAlbumActivity.startForMoveList(activity, fileEntities);
        } else if (item.getTitleId() == StringRes.hide_info) {
            GallerySettings.getInstance().setDisplayFileName(false);
            reserved();
        } else if (item.getTitleId() == StringRes.show_info) {
            GallerySettings.getInstance().setDisplayFileName(true);
            reserved();
        } else if (item.getTitleId() == StringRes.share) {
            ShareActivity.open(activity, items, null, getCurrentEntity());
        } else if (item.getTitleId() == StringRes.remove_from_story) {
            ImageEntity entity = getCurrentEntity();
            // The story cover cannot be removed; the check compares paths only.
            if (entity.getPath().equals(group.getCoverPath())) {
                ToastUtils.show(activity, StringRes.cover_cannot_remove);
                return;
            }

            new ConfirmDialog(activity, v -> {
                // The database removal and story index update run in the background. Story ids
                // below STORY_ID_LIMIT get a new story type from AlbumHelper.nextStoryIndex plus a
                // RangeEvent, and other ids only post a StoryChangeEvent.
                BackgroundExecutor.getInstance().execute(() -> {
                    Story story = (Story) group;
                    int id = story.getStoryId();
                    if (HideDBManager.getInstance().removeImageFromStory(id, entity)) {
                        if (id < TransitionConstants.STORY_ID_LIMIT) {
                            int count = AlbumHelper.nextStoryIndex(story);
                            story.setStoryType(count);
                            MainThreadEventBus.getInstance().post(RangeEvent.create(id, count));
                        } else {
                            MainThreadEventBus.getInstance().post(StoryChangeEvent.create());
                        }
                        activity.runOnUiThread(() -> {
                            // List and pager changes go back to the UI thread. If the list
                            // empties, the preview closes; otherwise the pager is re-pointed at
                            // currentIndex unless it is 0, and the adapter and info bar refresh.
                            items.remove(viewPager.getCurrentItem());
                            if (items.isEmpty()) {
                                close();
                                return;
                            }
                            if (currentIndex > 0) {
                                viewPager.setCurrentItem(currentIndex, false);
                            }
                            pagerAdapter.notifyDataSetChanged();
                            refreshInfo();
                        });
                    }
                });
            }).show();
        } else if (item.getTitleId() == StringRes.delete_from_device) {
            int pos = viewPager.getCurrentItem();
            ImageEntity entity = items.get(pos);
            if (entity.getPath().equals(group.getCoverPath())) {
                ToastUtils.show(activity, StringRes.cover_cannot_delete);
                return;
            }
            List<ImageEntity> fileEntities = new ArrayList<>(1);
            fileEntities.add(entity);

            // waitingResult is set only below Android 11 or when all-files access is granted. In
            // other cases the following focus change is not treated as a result.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || StorageAccess.hasAllFilesAccess()) {
                waitingResult = true;
            }
            SelectOptions options = new SelectOptions(topBar, bottomBarView, false);
            options.setAnimate(false);
            ImageActions.deleteImagesAdaptive(activity, fileEntities, null, options);
        }
    }

    @Override
    public void onInsetChanged(int bottom) {
        if (!AdController.enabled) {
            if (bottomInsetView != null) {
                bottomInsetView.setPadding(0, 0, 0, isLandscape ? 0 : bottom);
            }
        }
    }

    /**
     * Shows the navigation bar when ads are on and hides both bar containers unless the session is
     * private.
     */
    public void hideBarsTemporarily() {
        if (AdController.enabled) {
            activity.showNavigationBar();
        }
        if (!isPrivateItem) {
            topBar.setVisibility(INVISIBLE);
            bottomBarView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch restarts the idle countdown before normal dispatch. Exceptions from child
        // touch handling are swallowed and the event is reported unhandled.
        scheduleAutoHide();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
        }
        return false;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        if (isPrivateItem) {
            close();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks inside the double-click window are dropped. Bounds are checked against the pager
        // position, which can differ from items after removals. An out-of-range position only
        // shows a toast, while an empty list also closes the preview.
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        if (items.isEmpty()) {
            ToastUtils.show(activity, StringRes.no_file);
            close();
            return;
        }
        int position = viewPager.getCurrentItem();
        if (position >= items.size() || position < 0) {
            ToastUtils.show(activity, StringRes.no_file);
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.preview_back) {
            close();
        } else if (id == ResourceIds.preview_hide) {
            HapticFeedback.getInstance().perform(view);
            List<ImageEntity> fileEntities = new ArrayList<>(1);
            ImageEntity entity = items.get(position);
            fileEntities.add(entity);
            // The icon is set to the entity's current hidden flag just before setHidden inverts
            // it. This matches what refreshInfo shows after the toggle, where selected means not
            // hidden.
            hideIcon.setSelected(entity.isHidden());
            ImageActions.setHidden(fileEntities, !entity.isHidden());
        } else if (id == ResourceIds.preview_more) {
            // The more menu opens only while the bars are visible. The idle task is cancelled
            // while the menu is open and rescheduled when it is dismissed.
            if (bottomBar.getVisibility() == VISIBLE) {
                popupMenu = new MoreMenuPopup(activity, menuProvider, this);
                popupMenu.show(view);
                popupMenu.setOnDismissAction(() -> scheduleAutoHide());
                handler.removeCallbacks(autoHideTask);
            }
        } else if (id == ResourceIds.preview_lock) {
            List<ImageEntity> fileEntities = new ArrayList<>(1);
            fileEntities.add(items.get(position));
            // Locking the only item in the list also disables the status bar before the storage
            // flow starts.
            if (items.size() == 1) {
                activity.setStatusBarEnabled(false);
            }
            SelectOptions options = new SelectOptions(topBar, bottomBarView, false);
            options.setAnimate(false);
            waitingResult = true;
            activity.requestStorageAccessSimple(fileEntities, options,
                    new SelectOptions(topBar, bottomBarView, true),
                    new SelectOptions(topBar, bottomBarView, false),
                    new SelectOptions(topBar, bottomBarView, false));
        } else if (id == ResourceIds.preview_unlock) {
            List<ImageEntity> fileEntities = new ArrayList<>(1);
            fileEntities.add(items.get(position));
            ImageActions.restoreFromPrivacy(activity, fileEntities, null);
        } else if (id == ResourceIds.preview_video_edit) {
            // On Android 11 and later without all-files access, access is requested with code 2006
            // and the edit resumes in handleRequestResult. Image edit below does the same with
            // 2007.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && !Environment.isExternalStorageManager()) {
                StorageAccess.requestAllFilesAccess(activity, 2006, AdController.enabled);
                return;
            }
            ImageActions.cutVideo(activity, items.get(position));
        } else if (id == ResourceIds.preview_image_edit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && !Environment.isExternalStorageManager()) {
                StorageAccess.requestAllFilesAccess(activity, 2007, AdController.enabled);
                return;
            }
            ImageActions.editImage(activity, getCurrentEntity());
        } else if (id == ResourceIds.preview_share) {
            ShareActivity.open(activity, items, null, getCurrentEntity());
        } else if (id == ResourceIds.preview_delete) {
            List<ImageEntity> fileEntities = new ArrayList<>(1);
            fileEntities.add(items.get(position));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || StorageAccess.hasAllFilesAccess()) {
                waitingResult = true;
            }
            SelectOptions options = new SelectOptions(topBar, bottomBarView, false);
            options.setAnimate(false);
            ImageActions.deleteImagesAdaptive(activity, fileEntities, null, options);
        } else if (id == ResourceIds.preview_info) {
            List<ImageEntity> fileEntities = new ArrayList<>();
            fileEntities.add(getCurrentEntity());
            waitingResult = true;
            ImageInfoDialog.newInstanceWithViews(activity, fileEntities, topBar, bottomBarView)
                    .show(activity.getSupportFragmentManager(), activity.getClass().toString());
        } else if (id == ResourceIds.preview_rotate) {
            ImageActions.rotateImage(getCurrentEntity(), 90);
        } else if (id == ResourceIds.preview_select) {
            // In MemoryAddActivity, a new selection is refused once the selected count plus the
            // story count reaches 100. With 40 selected and 60 in the story, 40 + 60 = 100, so one
            // more is blocked. Deselecting is always allowed.
            boolean selected = selectImage.isSelected();
            boolean select = !selected;
            if (activity instanceof MemoryAddActivity) {
                if (selectCallback != null && !selected
                        && selectCallback.getSelected().size() + group.getCount() >= 100) {
                    ToastUtils.show(activity, StringRes.story_limit_reached);
                    return;
                }
            }
            if (selectCallback != null) {
                selectCallback.setSelected(getCurrentEntity(), select);
            }
            selectImage.setSelected(select);
        } else if (id == ResourceIds.preview_memory_more) {
            new DetailMenuPopup(activity, menuProvider, this).show(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation-dependent bars are adjusted only while the preview is visible and its bottom
        // bar is showing. The slideshow layout is refreshed whenever a show is playing, even if
        // that block was skipped.
        if (activity != null && this.getVisibility() == VISIBLE) {
            isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            toolbarBottom.setVisibility(isLandscape ? GONE : VISIBLE);
            if (bottomBar.getVisibility() == VISIBLE) {
                if (AdController.enabled) {
                    if (isLandscape) {
                        activity.hideStatusBar();
                    } else {
                        activity.showStatusBar();
                    }
                } else {
                    if (isLandscape) {
                        activity.hideStatusBar();
                        activity.showNavigationBar();
                    } else {
                        activity.showSystemUi();
                    }
                    // In portrait, BasePreviewActivity.getTopInset is passed as the bottom
                    // padding; in landscape, 0 is passed.
                    onInsetChanged(isLandscape ? 0 : BasePreviewActivity.getTopInset());
                }
            }

            updateHintVisibility();
        }
        if (slideHelper != null && slideHelper.isPlaying()) {
            slideHelper.refreshLayout();
        }
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        // Dispatches on event.index. Index 3 rebinds pages, and index 1 repaints the info bar.
        int index = event.index;
        if (index == 3) {
            pagerAdapter.notifyDataSetChanged();
        }

        if (index == 1) {
            refreshInfo();
        }
        // Indices 6, 7, 8 and 10, index 4 with a group, and index 1 in a group with album id 2
        // drop the current pager page. For index 4 the page stays when the group's album id is 2,
        // 3, 6 or 8.
        if (index == 8 || index == 10 || index == 7 || index == 6
                || (index == 4 && group != null)
                || (index == 1 && group != null && group.getAlbumId() == 2)) {

            if (index != 4
                    || !(group.getAlbumId() == 2
                    || group.getAlbumId() == 6
                    || group.getAlbumId() == 3
                    || group.getAlbumId() == 8)) {
                items.remove(viewPager.getCurrentItem());
            }

            // If items empties, the preview closes; without a group it first posts an
            // AlbumEmptyEvent.
            if (items.size() == 0) {
                if (group == null) {
                    MainThreadEventBus.getInstance().post(new AlbumEmptyEvent());
                }
                close();
                return;
            }

            if (currentIndex > 0) {
                viewPager.setCurrentItem(currentIndex, false);
            }
            pagerAdapter.notifyDataSetChanged();
            refreshInfo();
        }
        ImageEntity image = event.getImage();
        // Index 5 with no group inserts the event image at currentIndex, clamped to the range 0 to
        // size, then advances currentIndex so the page already showing stays selected. With
        // currentIndex 2, the image goes into slot 2 and the pager moves to the old item, now at
        // 3.
        if (index == 5 && group == null && image != null) {
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            if (currentIndex > items.size()) {
                currentIndex = items.size();
            }
            items.add(currentIndex, image);
            currentIndex++;
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    @Subscribe
    public void onDataDelete(GroupListEvent event) {
        List list = event.getList();

        if (items != null) {
            if (!checkRemoveThreshold(list.size())) {
                ImageEntity entity = items.get(currentIndex);
                items.removeAll(list);
                if (items.isEmpty()) {
                    close();
                    return;
                }

                int index = items.indexOf(entity);
                if (index >= 0) {
                    currentIndex = index;
                }
                if (currentIndex > 0) {
                    viewPager.setCurrentItem(currentIndex, false);
                }
                pagerAdapter.notifyDataSetChanged();
                refreshInfo();
            }
        }
    }

    @Subscribe
    public void onDataInsert(ListEvent event) {
        List<ImageEntity> items = event.getList();
        boolean isSameBucket = group != null && !items.isEmpty()
                && items.get(0).getBucketId() == group.getBucketId();
        ImageEntity last = null;
        if (isSameBucket && this.items != null) {
            String lastPath = LastPathHolder.getInstance().getPath();
            for (ImageEntity item : items) {
                // If the path held by LastPathHolder appears more than once, the last matching
                // entry is used.
                if (item.getPath().equals(lastPath)) {
                    last = item;
                }
            }
            if (!checkRemoveThreshold(items.size())) {
                // When that path is present, the new entries move to the front and the pager jumps
                // to 0. Otherwise, in reverse order mode they are appended; in normal mode they
                // are prepended and currentIndex follows the entity that was being viewed.
                if (last != null) {
                    this.items.removeAll(items);
                    this.items.addAll(0, items);
                    currentIndex = 0;
                } else if (AppConfig.reverseOrder) {
                    this.items.addAll(items);
                } else {
                    ImageEntity entity = this.items.get(currentIndex);
                    this.items.removeAll(items);
                    this.items.addAll(0, items);
                    int index = this.items.indexOf(entity);
                    if (index >= 0) {
                        currentIndex = index;
                    }
                }

                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentIndex, false);
            }
        }
        // The activity is told about the matched entity 500 ms later, after the pager has settled
        // on it.
        if (last != null) {
            ImageEntity inserted = last;
            viewPager.postDelayed(() -> activity.onImageEntityChanged(inserted), 500);
        }
    }

    @Subscribe
    public void onEditDataInSync(EditSyncEvent event) {
    }

    @Subscribe
    public void onEditInsert(ImageSelectEvent event) {
        ImageEntity entity = event.getImage();
        if (group != null && group.getAlbumId() == 7
                ? entity.getBucketId() != HideDBManager.bucketIdFirst
                && entity.getBucketId() != HideDBManager.bucketIdSecond
                : group != null && entity.getBucketId() != group.getBucketId()
                && group.getAlbumId() != 3) {
            return;
        }
        if (isPrivateItem && !entity.isPrivate()) {
            return;
        }
        // A selected entity already present keeps its last position and becomes current. A new one
        // goes to the end in reverse order mode, otherwise to the front. A deselected entity is
        // removed and re-inserted at currentIndex, and currentIndex does not change.
        if (event.isSelected()) {
            int index = this.items.lastIndexOf(entity);

            this.items.remove(entity);
            if (index >= 0) {
                this.items.add(index, entity);
                currentIndex = index;
            } else if (AppConfig.reverseOrder) {
                this.items.add(entity);
                currentIndex = this.items.size() - 1;
            } else {
                this.items.add(0, entity);
                currentIndex = 0;
            }
        } else {
            this.items.remove(entity);
            this.items.add(currentIndex, entity);
        }

        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentIndex, false);
        // The activity callback and info repaint wait 500 ms so they run after the pager jump.
        viewPager.postDelayed(() -> {
            activity.onImageEntityChanged(entity);
            refreshInfo();
        }, 500);
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEventBus event) {
        // Only a private session reopens the lock.
        if (isPrivateItem) {
            activity.openLockIfPrivate();
        }
    }

    @Subscribe
    public void onPreviewRefresh(RefreshEvent event) {
        if (pagerAdapter != null) {
            activity.refreshData();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onPreviewRefresh(ViewRefreshEvent event) {
        if (pagerAdapter != null) {
            activity.refreshData();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onPrivacyChange(PrivacyChangeEvent event) {
        if (!items.isEmpty()) {
            items.remove(viewPager.getCurrentItem());
        }
        if (items.size() == 0) {
            close();
            return;
        }

        if (currentIndex > 0) {
            viewPager.setCurrentItem(currentIndex, false);
        }
        pagerAdapter.notifyDataSetChanged();
        refreshInfo();
    }

    @Subscribe
    public void onRotateImage(IndexEvent event) {
        ImageActions.rotateImage(getCurrentEntity(), event.index);
    }

    @Subscribe
    public void onSearchInsert(ItemListEvent event) {
        // In normal order the new entries go in front, so currentIndex moves by their count to
        // stay on the same item. Three new entries move index 4 to 7.
        if (items != null && event.getList() != null && !event.getList().isEmpty()) {
            if (AppConfig.reverseOrder) {
                items.addAll(event.getList());
            } else {
                items.addAll(0, event.getList());
                currentIndex += event.getList().size();
            }
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadTask event) {
        // Copies the subtitle path from the player's current entity into the matching item here.
        // indexOf matches by equals, and the path is then compared ignoring case.
        ImageEntity entity = PlayerManager.getInstance().getCurrentEntity();
        int index = items.indexOf(entity);
        if (index > -1 && items.get(index).getPath().equalsIgnoreCase(entity.getPath())) {
            items.get(index).setSubtitlePath(entity.getSubtitlePath());
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(SubtitleChangeEvent event) {
        ImageEntity entity = PlayerManager.getInstance().getCurrentEntity();
        int index = items.indexOf(entity);
        if (index > -1 && items.get(index).getPath().equalsIgnoreCase(entity.getPath())) {
            items.get(index).setSubtitlePath(entity.getSubtitlePath());
        }
    }

    // Accessors used by PageChangeListener.
    static int getCurrentIndexOf(PreviewLayout layout) {
        return layout.currentIndex;
    }

    static ViewPager2 getViewPagerOf(PreviewLayout layout) {
        return layout.viewPager;
    }

    static PreviewAdapter getPagerAdapterOf(PreviewLayout layout) {
        return layout.pagerAdapter;
    }

    static void setCurrentIndex(PreviewLayout layout, int index) {
        // Writes currentIndex without moving the pager. The caller passes the position the pager
        // has already selected.
        layout.currentIndex = index;
    }

    static BaseActivity getActivityOf(PreviewLayout layout) {
        return layout.activity;
    }

    static ArrayList<ImageEntity> getItemsOf(PreviewLayout layout) {
        return layout.items;
    }

    static void refreshInfoOf(PreviewLayout layout) {
        layout.refreshInfo();
    }

    static void triggerAutoPlay(PreviewLayout layout) {
        layout.autoPlayVideo();
    }

    /**
     * The snapshot list is copied when the loader is constructed, so the background loop walks its
     * own list while bus handlers may edit items. The entities themselves are shared references,
     * so the setters update the same objects the pager shows.
     */
    class MediaInfoLoader implements Runnable {
        private final List<ImageEntity> snapshot = new ArrayList<>(items);

        @Override
        public void run() {
            LongSparseArray<MediaInfoEntity> map = HideDBManager.getInstance().getMediaInfoMap();
            for (ImageEntity entity : snapshot) {
                // Info is looked up by media id. Entities with no stored info keep their current
                // fields.
                MediaInfoEntity info = map.get(entity.getMediaId());
                if (info != null) {
                    entity.setCameraMake(info.getCameraMake());
                    entity.setAperture(info.getAperture());
                    entity.setExposureTime(info.getExposureTime());
                    entity.setFocalLength(info.getFocalLength());
                    entity.setIso(info.getIso());
                    entity.setLatitude(info.getLatitude());
                    entity.setLongitude(info.getLongitude());
                    entity.setResolution(info.getResolution());
                }
            }
            // The info bar is repainted on the UI thread once all entities have been filled in.
            activity.runOnUiThread(() -> refreshInfo());
        }
    }
}
