/*
 * Shows a full-screen, swipeable preview of image and video entities passed in through DataHolder,
 * with toolbars for favorite, share, edit, remove and album moves, plus a popup menu.
 * loadPreviewData reads the list and the starting item and builds the ViewPager2 adapter. It then
 * chooses slideshow mode, selection mode (when a PictureSelector was handed over) or normal
 * browsing. Each page change refreshes the info bar and may hand a video to the player. Event-bus
 * subscribers change imageList and currentPosition in place and then notify the adapter. An idle
 * timer on the main-thread Handler is restarted by every touch and starts the slideshow when the
 * keep-screen-on setting is on.
 */
package com.prisario.gallery.activity;

import adapter.PreviewPagerAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import dialog.RenameDialog;
import dialog.RenameCallback;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;

import selector.PictureSelector;

import event.RotateEvent;
import event.InsertEvent;
import event.PrivacyChangeEvent;
import event.LockPrivateEvent;
import event.CancelLockEvent;
import event.DataChangeEvent;
import event.DataDeleteEvent;
import event.SearchInsertEvent;
import event.EventBus;
import event.EmptyAlbumEvent;

import tools.ToastUtil;
import tools.StringUtil;
import tools.KeyboardUtil;
import tools.ThemeUtil;
import tools.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import menu.MenuPopup;
import menu.MenuItem;
import menu.MenuItemFactory;

import util.AlbumUtil;
import util.AppSettings;
import util.TimeUtil;
import util.ClickUtil;
import util.ImageOperations;
import util.DataHolder;
import util.AppConfig;

import slideshow.SlideShowController;

import theme.Theme;

import org.greenrobot.eventbus.Subscribe;

import res.R;

import subtitle.SubtitleDownloadEvent;
import video.VideoSubtitleChangeEvent;
import player.VideoPlayer;
import skin.ThemeManager;
import privacy.PrivacyAlbumManager;
import effect.ViewEffect;
import permission.PermissionUtil;
import menu.DetailMenu;
import menu.MoreMenu;

/**
 * Acts as the MenuPopup.Listener and is passed to MoreMenu and DetailMenu: getMenuItems and
 * getSubMenuItems supply their entries, and onMenuItemClick handles the chosen id.
 */
public class PhotoPreviewActivity extends BaseGalleryActivity implements MenuPopup.Listener {
    /**
     * Used only for the idle timer. Because it posts on the main looper, hideControlsTask can
     * touch views directly.
     */
    private final Handler
            handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by the DataHolder list in loadPreviewData and given to the adapter. The subscribers
     * below add or remove entries here and then call notifyDataSetChanged so the pager catches up.
     */
    private ArrayList<ImageEntity> imageList = new ArrayList<>();
    /**
     * Index of the shown item. onPageSelected moves it forward, getCurrentEntity re-reads it from
     * the pager, and the insert and delete handlers shift it so the same entity stays on screen.
     */
    private int currentPosition;
    /**
     * isSlide and updateVideo come from intent extras and privacyMode from the first item.
     * canPlayVideo comes from settings and gates playVideoIfNeeded.
     */
    private boolean isSlide, updateVideo, privacyMode, canPlayVideo;
    /**
     * Set by onIdleTimeout after it starts the slideshow, and by stopSlideShow. Once it is true,
     * onIdleTimeout does nothing. No code in this class sets it back to false.
     */
    private boolean controlsHidden;
    /**
     * Overwritten with the system SCREEN_OFF_TIMEOUT in keepScreenAwake, but only in slide mode or
     * when keep-screen-on is set. The initial 15 stays if that lookup is skipped or throws.
     */
    private int screenTimeout = 15;

    /**
     * When non-null the screen is in selection mode: the select toggle replaces favorite and info,
     * showControls keeps the bottom bar hidden, and keepAwakeResett never schedules the idle
     * slideshow.
     */
    private PictureSelector pictureSelector;
    /**
     * The album the list belongs to. When it is null, isSameGroup accepts every insert and
     * onDataChange's type 5 insert branch is allowed.
     */
    private GroupEntity groupEntity;

    private ViewPager2 viewPager;
    private PreviewPagerAdapter pagerAdapter;

    private View backgroundView;
    private ViewGroup topLayout;
    private ViewGroup bottomLayout;
    private TextView dateText;
    private TextView timeText;
    private TextView descriptionText;
    private ColorImageView selectView;
    private ImageView favoriteView;
    private ImageView infoView;

    /**
     * Created in initViews. Its callback hands back an entity, which jumpToImage shows in the
     * pager with the controls restored.
     */
    private SlideShowController slideController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The timer is restarted before dispatch, so every touch postpones the automatic
        // slideshow, including touches a child view consumes.
        keepAwakeResett();
        // An exception thrown anywhere in view dispatch is swallowed, and the event is then
        // reported as unhandled.
        try {
            return super.dispatchTouchEvent(motionEvent);
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected boolean needRegisterEvent() {
        return true;
    }

    @Override
    protected boolean useStatusBarPadding() {
        return false;
    }

    @Override
    protected boolean beforeCreate(Bundle savedInstanceState) {
        // The theme is applied before the base class runs its own beforeCreate, and the base
        // class's result is returned unchanged.
        ThemeUtil.apply(this);
        return super.beforeCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These codes match the requestStoragePermission calls in onStartClick (2006 for edit,
        // 2007 for remove). The operation is retried without looking at resultCode.
        if (requestCode == 2006) {
            ImageOperations.edit(this, imageList.get(viewPager.getCurrentItem()));
        } else if (requestCode == 2007) {
            ImageOperations.remove(this, getCurrentEntity());
        }
    }

    @Override
    public void onBackPressed() {
        // While a slideshow is running, back only stops it; a second back then finishes the
        // activity.
        if (slideController != null && slideController.isPlaying()) {
            stopSlideShow();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The slideshow layout is rebuilt for the new configuration only while it is playing.
        if (slideController != null && slideController.isPlaying()) {
            slideController.refreshLayout();
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        // Status bar styling follows the current theme's dark flag.
        StatusBarUtil.update(this, ThemeManager.getInstance().getTheme().isDarkTheme());
        // Views must be found first, because loadPreviewData uses viewPager, favoriteView,
        // selectView and both toolbars.
        initViews();
        loadPreviewData();
    }

    private void initViews() {
        slideController = new SlideShowController(this, (SlideTouchLayout) findViewById(R.id.slide_touch_universe), image -> this.jumpToImage(image));

        backgroundView = findViewById(R.id.activity_preview_universe);
        viewPager = findViewById(R.id.activity_preview_content_vp);

        SlideUpLayout slideUpLayout = findViewById(R.id.activity_preview_slideup);
        // Closing the slide-up layout finishes the activity. Its detail gesture opens the privacy
        // or the normal detail screen, matching the info button in onStartClick.
        slideUpLayout.setCallback(new SlideUpLayout.Callback() {
            @Override
            public void onClose() {
                PhotoPreviewActivity.this.finish();
            }

            @Override
            public void onDetail() {
                if (privacyMode) {
                    DetailPrivacyActivity.open(PhotoPreviewActivity.this, getCurrentEntity());
                } else {
                    DetailPreviewActivity.open(PhotoPreviewActivity.this, getCurrentEntity());
                }
            }
        });
        slideUpLayout.setTargetViews(backgroundView, viewPager);

        topLayout = findViewById(R.id.activity_preview_top_layout);
        bottomLayout = findViewById(R.id.activity_preview_bottom_layout);
        slideUpLayout.addFollowView(topLayout);
        slideUpLayout.addFollowView(bottomLayout);

        selectView = findViewById(R.id.activity_preview_select);
        // Every toolbar button goes through onStartClick, which drops fast repeat taps and missing
        // items before dispatching by view id.
        selectView.setOnClickListener(this::onStartClick);
        favoriteView = findViewById(R.id.activity_preview_favorite);
        infoView = findViewById(R.id.activity_preview_info);
        dateText = findViewById(R.id.activity_preview_date);
        timeText = findViewById(R.id.activity_preview_time);
        // Date, time and description are only ever made visible here. When their setting is off
        // they keep the visibility the layout gives them.
        if (AppSettings.getInstance().isShowDateTime()) {
            dateText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        }
        descriptionText = findViewById(R.id.activity_preview_description);
        if (AppSettings.getInstance().isShowDescription()) {
            descriptionText.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.activity_preview_back).setOnClickListener(this::onStartClick);
        favoriteView.setOnClickListener(this::onStartClick);
        infoView.setOnClickListener(this::onStartClick);
        findViewById(R.id.activity_preview_remove_from_album).setOnClickListener(this::onStartClick);
        findViewById(R.id.activity_preview_move_out_album).setOnClickListener(this::onStartClick);
        findViewById(R.id.activity_preview_edit).setOnClickListener(this::onStartClick);
        findViewById(R.id.activity_preview_remove).setOnClickListener(this::onStartClick);
        findViewById(R.id.activity_preview_move_to_album).setOnClickListener(this::onStartClick);
        findViewById(R.id.activity_preview_share).setOnClickListener(this::onStartClick);
        findViewById(R.id.activity_preview_more_layout).setOnClickListener(this::onStartClick);
    }

    private void loadPreviewData() {
        // An absent or empty list ends the activity at once, so none of the setup below runs and
        // the adapter is never created.
        imageList = (ArrayList<ImageEntity>) DataHolder.get("preview_data", false);
        if (imageList == null || imageList.isEmpty()) {
            AndroidUtil.end(this);
            return;
        }
        canPlayVideo = AppSettings.getInstance().isVideoEnabled();
        pictureSelector = (PictureSelector) DataHolder.get("picture_selector", false);
        groupEntity = getIntent().getParcelableExtra("group_entity");
        isSlide = getIntent().getBooleanExtra("is_slide", false);
        updateVideo = getIntent().getBooleanExtra("updata_video", false);
        ImageEntity previewEntity = getIntent().getParcelableExtra("preview_position");
        // In slide mode with reverseOrder the slideshow starts at the last item; otherwise it
        // starts at the passed entity, matched by equals. For example, with 10 items slide mode
        // gives 9, and an entity not in the list gives -1, which the clamp below turns into 0.
        currentPosition = isSlide && AppConfig.reverseOrder ? imageList.size() - 1 : imageList.indexOf(previewEntity);
        if (currentPosition < 0 || currentPosition >= imageList.size()) {
            currentPosition = 0;
        }

        // Must run after isSlide is read, because keepScreenAwake checks it.
        keepScreenAwake();

        pagerAdapter = new PreviewPagerAdapter(this, imageList);
        viewPager.setAdapter(pagerAdapter);
        // The initial jump happens before the page callback is registered. The explicit updateInfo
        // and playVideoIfNeeded calls below cover the first item.
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            private void refreshPosition(int position) {
                pagerAdapter.setPosition(position);
            }

            @Override
            public void onPageSelected(int position) {
                // The previous position is captured before currentPosition is overwritten.
                // setPosition is posted so it runs after this callback returns. For example, a
                // swipe from 3 to 4 posts setPosition(3) and sets currentPosition to 4.
                int lastPosition = currentPosition;
                viewPager.post(() -> refreshPosition(lastPosition));
                currentPosition = position;
                updateInfo();
                playVideoIfNeeded();
            }
        });
        // Privacy mode is decided by the first item alone. It swaps the remove-from-album button
        // for move-out and hides favorite.
        if (imageList != null && imageList.size() > 0 && imageList.get(0).isPrivate()) {
            findViewById(R.id.activity_preview_remove_from_album).setVisibility(View.GONE);
            findViewById(R.id.activity_preview_move_out_album).setVisibility(View.VISIBLE);
            favoriteView.setVisibility(View.GONE);
            privacyMode = true;
        }

        // Slide mode starts the slideshow right away. Selection mode shows the select toggle and
        // never autoplays video. Normal mode may launch the video player immediately if the first
        // item is a video.
        if (isSlide) {
            startSlideShow();
        } else if (pictureSelector != null) {
            favoriteView.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
            selectView.setVisibility(View.VISIBLE);
            showControls();
        } else {
            showControls();
            playVideoIfNeeded();
        }
        updateInfo();
    }

    private void updateInfo() {
        if (imageList.size() == 0) {
            return;
        }
        ImageEntity entity = getCurrentEntity();
        if (entity == null) {
            return;
        }
        // The favorite icon's selected state is the inverse of the entity's flag. The favorite
        // click writes the current flag to the icon before toggling the entity, so the two stay in
        // line afterwards.
        favoriteView.setSelected(!entity.isFavorite());
        // A dateTaken of 0 is treated as unknown and blanks both the date and time texts.
        if (entity.getDateTaken() != 0) {
            dateText.setText(TimeUtil.formatDate(entity.getDateTaken()));
            timeText.setText(TimeUtil.formatTime(entity.getDateTaken()));
        } else {
            dateText.setText("");
            timeText.setText("");
        }
        if (!TextUtils.isEmpty(entity.getDescription())) {
            descriptionText.setText(entity.getDescription());
        } else {
            descriptionText.setText("");
        }
        // Both selected and checked are mirrored because the select click also sets both, and it
        // reads isSelected to decide the next state.
        if (pictureSelector != null) {
            selectView.setSelected(pictureSelector.isSelected(entity));
            selectView.setChecked(pictureSelector.isSelected(entity));
        }
        // Edit is hidden for videos and private items. Remove is shown only for videos that
        // AlbumUtil does not flag as unsupported. For example, a photo hides remove, and a
        // supported video shows it.
        bottomLayout.findViewById(R.id.activity_preview_edit).setVisibility((entity.isVideo() || entity.isPrivate()) ? View.GONE : View.VISIBLE);
        bottomLayout.findViewById(R.id.activity_preview_remove).setVisibility(!entity.isVideo() || AlbumUtil.isUnsupportedVideo(entity) ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the first inserted image is checked. A null album accepts any insert, an empty insert
     * list returns false, and otherwise the album path's bucket id must equal the image's bucket
     * id.
     */
    private boolean isSameGroup(List<ImageEntity> addImages) {
        if (groupEntity == null) {
            return true;
        }
        if (addImages.size() > 0) {
            ImageEntity image = addImages.get(0);
            return AlbumUtil.getBucketId(groupEntity.getPath()) == image.getBucketId();
        }
        return false;
    }

    private void jumpToImage(ImageEntity image) {
        currentPosition = imageList.indexOf(image);
        viewPager.setCurrentItem(currentPosition, false);
        showControls();
    }

    /**
     * Run by hideControlsTask after the idle delay. It starts the slideshow only while
     * controlsHidden is still false.
     */
    private void onIdleTimeout() {
        if (!controlsHidden) {
            startSlideShow();
            controlsHidden = true;
        }
    }

    private ImageEntity getCurrentEntity() {
        // With no list, a new blank ImageEntity is returned rather than null, so callers always
        // get an object.
        if (imageList == null || imageList.isEmpty()) {
            return new ImageEntity();
        }
        // Re-syncs with the pager and clamps to [0, size-1]. For example, if the pager sits at 5
        // after the list shrank to 4 items, the result is index 3.
        currentPosition = viewPager.getCurrentItem();
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= imageList.size()) {
            currentPosition = imageList.size() - 1;
        }
        return imageList.get(currentPosition);
    }

    private void playVideoIfNeeded() {
        try {
            ImageEntity entity = imageList.get(currentPosition);
            // No autoplay in slide mode, while the slideshow runs, or when video is disabled. Any
            // exception here, including an out-of-range index, is printed and ignored.
            if (isSlide || slideController.isPlaying() || !canPlayVideo) {
                return;
            }
            // Playback is skipped when the player's settings type is 2. Otherwise the adapter's
            // whole list and the current entity go to the player before VideoPlayActivity opens.
            if (entity.isVideo() && VideoPlayer.getInstance().getSettings().getType() != 2) {
                VideoPlayer.getInstance().play(pagerAdapter.getList(), entity, 0);
                VideoPlayActivity.open(this, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRenameDialog() {
        ImageEntity entity = getCurrentEntity();
        if (entity == null) {
            return;
        }
        // onBind pre-fills the current title fully selected, picks the hint by media type and
        // shows the keyboard. onConfirm rejects blank or whitespace-only titles with a toast and
        // keeps the dialog open. The dialog closes only when rename returns true, and onResult
        // refreshes the info bar whatever the success flag is.
        new RenameDialog(this, new RenameCallback() {
            private void onResult(boolean success) {
                updateInfo();
            }

            @Override
            public void onBind(EditText editText) {
                editText.setText(StringUtil.orEmpty(entity.getTitle()));
                editText.selectAll();
                editText.setHint(entity.isVideo() ? R.string.input_video_hint : R.string.input_photo_hint);
                KeyboardUtil.showKeyboard(editText, PhotoPreviewActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String title) {
                if (TextUtils.isEmpty(title.trim())) {
                    ToastUtil.show(PhotoPreviewActivity.this, getString(R.string.media_name_empty));
                    return;
                }

                if (ImageOperations.rename(PhotoPreviewActivity.this, entity, title, this::onResult)) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    private void keepScreenAwake() {
        // The keep-screen-on window flag and the system timeout lookup both happen only in slide
        // mode or with the keep-screen-on setting.
        if (isSlide || AppSettings.getInstance().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException ignored) {
            }
        }
    }

    private void showControls() {
        // In selection mode the bottom bar is never made visible, though the top bar is.
        if (pictureSelector == null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        topLayout.setVisibility(View.VISIBLE);

        // The background uses night_color for dark themes and theme_color otherwise.
        Theme theme = (Theme) ThemeManager.getInstance().getTheme();
        int color = getResources().getColor(R.color.theme_color);
        if (theme.isDarkTheme()) {
            color = getResources().getColor(R.color.night_color);
        }
        backgroundView.setBackgroundColor(color);

        showSystemBars();
    }

    /**
     * Hides both toolbars and the system bars, keeps the screen on, and seeds the controller with
     * the whole list and the current entity. The pending idle task is cancelled because the
     * slideshow is already running. The background is set to theme_color even in dark themes.
     */
    private void startSlideShow() {
        hideSystemBars();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideController.setData(imageList, getCurrentEntity());
        slideController.start();
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        backgroundView.setBackgroundColor(getResources().getColor(R.color.theme_color));
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * Clears the keep-screen-on flag even if keepScreenAwake set it for the user setting. The
     * toolbars are not restored here; showControls is reached through jumpToImage.
     */
    public void stopSlideShow() {
        showSystemBars();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideController.stop();
        controlsHidden = true;
    }

    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> menuItems = new ArrayList<>();
        ImageEntity entity = getCurrentEntity();
        if (entity.isVideo() && !entity.isPrivate()) {
            menuItems.add(MenuItem.of(R.string.trim));
        }
        if (!entity.isPrivate()) {
            menuItems.add(MenuItem.of(R.string.move_to_album));
            menuItems.add(MenuItem.of(R.string.move_to_privacy_album));
        }
        menuItems.add(MenuItem.of(R.string.slideshow));
        if (entity.isVideo()) {
            menuItems.add(MenuItem.ofChecked(R.string.media_detail));
        }

        if (!entity.isPrivate()) {
            menuItems.add(MenuItem.of(R.string.media_rename));
        }

        if (entity.isVideo() && !AlbumUtil.isUnsupportedVideo(entity)) {
            menuItems.add(MenuItem.of(R.string.set_video_as_alone));
            menuItems.add(MenuItem.of(R.string.set_video_as_zoom));
        }
        menuItems.add(MenuItem.of(R.string.media_other_app));
        if (entity.isPrivate()) {
            // The initial 0 is always replaced by one of the two branches before it is added.
            int info = 0;
            if (TextUtils.isEmpty(entity.getAlbumName())) {
                info = R.string.move_out_album;
            } else {
                menuItems.add(MenuItem.of(R.string.move_to_privacy_album));
                info = R.string.remove_from_privacy_album;
            }
            menuItems.add(MenuItem.of(info));
        }
        return menuItems;
    }

    @Override
    public List<MenuItem> getSubMenuItems() {
        // Sub-items come from MenuItemFactory. The rotate_90, rotate_180 and rotate_270 branches
        // of onMenuItemClick handle ids that getMenuItems itself never adds.
        return MenuItemFactory.getItems();
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, View v) {
        if (menuItem.getId() == R.string.trim) {
            ArrayList<ImageEntity> list = new ArrayList<>();
            list.add(getCurrentEntity());
            ImageOperations.trim(this, list);
        } else if (menuItem.getId() == R.string.move_to_album) {
            List<ImageEntity> entityArrayList = new ArrayList<>(1);
            entityArrayList.add(getCurrentEntity());
            MoveToAlbumActivity.open(this, entityArrayList, true);
        } else if (menuItem.getId() == R.string.move_to_privacy_album) {
            ImageEntity entity = getCurrentEntity();
            List<ImageEntity> entityArrayList = new ArrayList<>(1);
            entityArrayList.add(entity);
            if (entity.isPrivate()) {
                MoveToPrivacyAlbumActivity.open(this, entityArrayList);
            } else {
                MoveToAlbumActivity.open(this, entityArrayList, false);
            }
        } else if (menuItem.getId() == R.string.slideshow) {
            startSlideShow();
        } else if (menuItem.getId() == R.string.media_detail) {
            // The detail entry opens a DetailMenu anchored at the clicked view, with this activity
            // as its listener.
            new DetailMenu(this, this)
                    .show(v);
        } else if (menuItem.getId() == R.string.rotate_270) {
            ImageOperations.rotate(getCurrentEntity(), 270);
        } else if (menuItem.getId() == R.string.rotate_90) {
            ImageOperations.rotate(getCurrentEntity(), 90);
        } else if (menuItem.getId() == R.string.rotate_180) {
            ImageOperations.rotate(getCurrentEntity(), 180);
        } else if (menuItem.getId() == R.string.media_rename) {
            showRenameDialog();
        } else if (menuItem.getId() == R.string.set_video_as_alone) {
            ImageOperations.setVideoAsAlone(this, getCurrentEntity());
        } else if (menuItem.getId() == R.string.set_video_as_zoom) {
            ImageOperations.setVideoAsZoom(this, getCurrentEntity());
        } else if (menuItem.getId() == R.string.media_other_app) {
            ImageOperations.openWithOtherApp(this, getCurrentEntity());
        } else if (menuItem.getId() == R.string.remove_from_privacy_album) {
            List<ImageEntity> entityArrayList = new ArrayList<>(1);
            entityArrayList.add(getCurrentEntity());
            // On success, PrivacyChangeEvent is posted; this activity's own onPrivacyChange then
            // drops the shown item from the list.
            if (PrivacyAlbumManager.getInstance().moveOut(entityArrayList, "")) {
                ToastUtil.show(this, getString(R.string.move_out_album_success, 1));
                EventBus.getDefault().post(new PrivacyChangeEvent());
            }
        } else if (menuItem.getId() == R.string.move_out_album) {
            List<ImageEntity> entityArrayList = new ArrayList<>(1);
            entityArrayList.add(getCurrentEntity());
            MoveToPrivacyAlbumActivity.open(this, entityArrayList);
        }
    }

    /**
     * Must stay a single field: removeCallbacks matches the exact Runnable instance, so posting a
     * new lambda each time could not be cancelled.
     */
    private final Runnable hideControlsTask = () -> {
        onIdleTimeout();
    };

    // Restarts the idle timer after which the slideshow starts on its own
    private void keepAwakeResett() {
        // In selection mode the idle slideshow is never scheduled.
        if (pictureSelector != null) {
            return;
        }
        if (AppSettings.getInstance().isKeepScreenOn()) {
            handler.removeCallbacks(hideControlsTask);

            // The delay is capped by the system screen timeout so the slideshow starts before the
            // screen sleeps. For example, autoSlideTime 30 gives 30000 ms, and a 15000 ms system
            // timeout cuts that to 15000.
            int timeout = AppConfig.autoSlideTime * 1000;
            if (timeout > screenTimeout) {
                timeout = screenTimeout;
            }
            handler.postDelayed(hideControlsTask, timeout);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending idle task so startSlideShow cannot run after the activity is
        // destroyed.
        handler.removeCallbacks(hideControlsTask);
        super.onDestroy();
    }

    public void onStartClick(View view) {
        // Taps that come too fast are dropped before any other check.
        if (ClickUtil.isFastClick()) {
            return;
        }
        // An empty list means nothing can be acted on, so the activity shows a toast and closes.
        if (imageList.isEmpty()) {
            ToastUtil.showShort(this, R.string.not_found_file);
            finish();
            return;
        }
        // The pager can point past the end after the list shrinks. Such taps show a toast and are
        // ignored, but the activity stays open.
        if (viewPager.getCurrentItem() >= imageList.size()) {
            ToastUtil.showShort(this, R.string.not_found_file);
            return;
        }
        if (view.getId() == R.id.activity_preview_back) {
            onBackPressed();
        } else if (view.getId() == R.id.activity_preview_select) {
            // The new state is the inverse of the view's selected flag. It is pushed to the
            // selector first and then mirrored on the view.
            boolean select = !selectView.isSelected();
            if (pictureSelector != null) {
                pictureSelector.setSelected(getCurrentEntity(), select);
            }
            selectView.setChecked(select);
            selectView.setSelected(select);
        } else if (view.getId() == R.id.activity_preview_favorite) {
            ViewEffect.getInstance().playClick(view);
            ImageEntity entity = getCurrentEntity();
            List<ImageEntity> entityArrayList = new ArrayList<>(1);
            entityArrayList.add(entity);
            favoriteView.setSelected(entity.isFavorite());
            ImageOperations.setFavorite(this, entityArrayList, !entity.isFavorite());
        } else if (view.getId() == R.id.activity_preview_info) {
            if (privacyMode) {
                DetailPrivacyActivity.open(this, getCurrentEntity());
            } else {
                DetailPreviewActivity.open(this, getCurrentEntity());
            }
        } else if (view.getId() == R.id.activity_preview_share) {
            // Share receives the whole list together with the current entity.
            ShareActivity.open(this, imageList, null, getCurrentEntity());
        } else if (view.getId() == R.id.activity_preview_remove_from_album) {
            List<ImageEntity> entityArrayList = new ArrayList<>(1);
            entityArrayList.add(getCurrentEntity());
            if (imageList.size() == 1) {
                setDeleteFlag(false);
            }
            deleteImages(entityArrayList);
        } else if (view.getId() == R.id.activity_preview_move_out_album) {
            List<ImageEntity> entityArrayList = new ArrayList<>(1);
            entityArrayList.add(getCurrentEntity());
            ImageOperations.moveOut(this, entityArrayList, null);
        } else if (view.getId() == R.id.activity_preview_move_to_album) {
            List<ImageEntity> entityArrayList = new ArrayList<>(1);
            entityArrayList.add(getCurrentEntity());
            ImageOperations.moveToAlbum(this, entityArrayList, null);
        } else if (view.getId() == R.id.activity_preview_more_layout) {
            // The more menu opens only while the top bar is visible, so it stays shut while the
            // slideshow hides the toolbars.
            if (topLayout.getVisibility() == View.VISIBLE) {
                new MoreMenu(this, this).show(view);
            }
        } else if (view.getId() == R.id.activity_preview_edit) {
            // On Android 11 and later without all-files access, storage access is requested with
            // code 2006, and onActivityResult then retries the edit. Remove does the same with
            // 2007.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                PermissionUtil.requestStoragePermission(this, 2006);
                return;
            }
            ImageOperations.edit(this, getCurrentEntity());
        } else if (view.getId() == R.id.activity_preview_remove) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                PermissionUtil.requestStoragePermission(this, 2007);
                return;
            }
            ImageOperations.remove(this, getCurrentEntity());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus restarts the idle timer unless the slideshow is playing. Losing focus, for
        // example to a dialog, cancels it.
        if (hasFocus) {
            if (slideController != null && !slideController.isPlaying()) {
                keepAwakeResett();
            }
        } else {
            handler.removeCallbacks(hideControlsTask);
        }
    }

    @Subscribe
    public void onSearchInsert(SearchInsertEvent event) {
        // With reverseOrder, results are appended at the end. Otherwise they are prepended and the
        // shown entity is found again by equals. For example, if the current item is at 2 and 3
        // items are prepended, it moves to 5.
        if (imageList != null && event.getImages() != null && !event.getImages().isEmpty()) {
            if (AppConfig.reverseOrder) {
                imageList.addAll(event.getImages());
            } else {
                ImageEntity current = imageList.get(currentPosition);
                imageList.addAll(0, event.getImages());
                int index = imageList.indexOf(current);
                if (index >= 0) {
                    currentPosition = index;
                }
            }
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    @Subscribe
    public void onDataInsert(InsertEvent event) {
        // Inserts are accepted when the batch matches the album and privacy mode is off, when
        // updateVideo is set, or when the first image's bucket id equals the album's. When
        // prepending, currentPosition moves by the batch size; for example, at 4 an insert of 2
        // gives 6.
        boolean isSame = groupEntity != null && !event.getImages().isEmpty() && event.getImages().get(0).getBucketId() == groupEntity.getBucketId();
        if ((isSameGroup(event.getImages()) && !privacyMode) || updateVideo || isSame) {
            if (imageList == null) {
                return;
            }
            if (AppConfig.reverseOrder) {
                imageList.addAll(event.getImages());
            } else {
                imageList.addAll(0, event.getImages());
                currentPosition += event.getImages().size();
            }
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    @Subscribe
    public void onDataDelete(DataDeleteEvent event) {
        // The shown entity is remembered before removal. If it was itself deleted, indexOf gives
        // -1 and the old index is kept.
        List<ImageEntity> entityList = event.getImages();
        if (imageList == null) {
            return;
        }
        ImageEntity current = imageList.get(currentPosition);
        imageList.removeAll(entityList);
        // An emptied list finishes the activity. Unless the album id is 2, it first posts
        // EmptyAlbumEvent.
        if (imageList.size() == 0) {
            if (groupEntity == null || groupEntity.getId() != 2) {
                EventBus.getDefault().post(new EmptyAlbumEvent());
            }
            finish();
            return;
        }
        int index = imageList.indexOf(current);
        if (index >= 0) {
            currentPosition = index;
        }
        pagerAdapter.notifyDataSetChanged();
        updateInfo();
    }

    @Subscribe
    public void onPrivacyChange(PrivacyChangeEvent event) {
        // Drops the item at the pager's index, the one just moved by this screen's menu, and ends
        // the activity once nothing is left.
        if (!imageList.isEmpty()) {
            imageList.remove(viewPager.getCurrentItem());
        }
        if (imageList.size() == 0) {
            AndroidUtil.end(this);
            return;
        }
        if (currentPosition > 0) {
            viewPager.setCurrentItem(currentPosition, false);
        }
        pagerAdapter.notifyDataSetChanged();
        updateInfo();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        // Both lock events affect this screen only in privacy mode. Cancel finishes it, and lock
        // calls lockPrivacy.
        if (privacyMode) {
            finish();
        }
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        if (privacyMode) {
            lockPrivacy();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // Type 3 only refreshes the adapter. It is not in the removal list below, so it then
        // returns through the first branch.
        if (event.type == 3) {
            pagerAdapter.notifyDataSetChanged();
        }
        // Only these change types take the shown item out of the list
        if (!(event.type == 8 || event.type == 10
                || event.type == 7 || event.type == 6 ||
                (event.type == 4 && groupEntity != null)
                || (event.type == 1 && groupEntity != null && groupEntity.getId() == 2))) {
            ImageEntity entity = event.getEntity();
            // Type 5 with no album and an entity inserts at the current index, clamped to [0,
            // size], then advances one step so the previously shown item stays shown. For example,
            // at 2 the new entity takes index 2, the old item moves to 3, and currentPosition
            // becomes 3.
            if (event.type == 5 && groupEntity == null && entity != null) {
                if (currentPosition < 0) {
                    currentPosition = 0;
                }
                if (currentPosition > imageList.size()) {
                    currentPosition = imageList.size();
                }
                imageList.add(currentPosition, entity);
                currentPosition++;
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentPosition, false);
            }
            return;
        }
        // Type 4 reaches this point only with a non-null album, so getId is safe. For albums 2, 6,
        // 3 and 8 it keeps the item. Otherwise, if the last item is shown the pager first steps
        // back one; for example, with 5 items at index 4 it moves to 3 and then index 4 is
        // removed.
        if (event.type != 4 || (groupEntity.getId() != 2 && groupEntity.getId() != 6 && groupEntity.getId() != 3 && groupEntity.getId() != 8)) {
            int pos = viewPager.getCurrentItem();
            if (pos == imageList.size() - 1) {
                currentPosition = pos - 1;
                viewPager.setCurrentItem(currentPosition, false);
            }
            imageList.remove(pos);
        }
        if (imageList.size() == 0) {
            if (groupEntity == null || groupEntity.getId() != 2) {
                EventBus.getDefault().post(new EmptyAlbumEvent());
            }
            finish();
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        updateInfo();
    }

    @Subscribe
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent event) {
        // Finds the player's current entity in the list by equals. The subtitle is copied only
        // when the titles match, ignoring case.
        ImageEntity entity = VideoPlayer.getInstance().getCurrentEntity();
        int index = imageList.indexOf(entity);
        if (index > -1) {
            if (imageList.get(index).getTitle().equalsIgnoreCase(entity.getTitle())) {
                imageList.get(index).setSubtitle(entity.getSubtitle());
            }
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        // Same lookup and title check as onVideoSubtitleChange, run when a subtitle download
        // reports back.
        ImageEntity entity = VideoPlayer.getInstance().getCurrentEntity();
        int index = imageList.indexOf(entity);
        if (index > -1) {
            if (imageList.get(index).getTitle().equalsIgnoreCase(entity.getTitle())) {
                imageList.get(index).setSubtitle(entity.getSubtitle());
            }
        }
    }

    @Subscribe
    public void onRotateImage(RotateEvent event) {
        // The rotation applies to the entity shown now, using the angle the event carries.
        ImageOperations.rotate(getCurrentEntity(), event.angle);
    }
}
