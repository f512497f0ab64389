/*
 * Plays a story as a full-screen slideshow of its images with optional background music, and adds
 * an end screen, a thumbnail strip and an expandable grid for jumping between images. initView
 * builds the views and starts a background load. onDataLoaded fills the shared entities list that
 * the pager, thumbnails, grid and slideshow all read, then starts playback. The next slide is
 * scheduled only while the bottom sheet reports state 4 and the activity is resumed, and music
 * plays only while neither the user nor the lifecycle has paused it. Menu choices, picker results
 * and bus events edit the story and reload it.
 */
package com.prisario.gallery.activity;

import app.dialog.DialogHelper;
import app.dialog.MessageDialog2;
import app.dialog.TextInputDialog;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.behavior.BottomViewBehavior;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.layoutmanager.GalleryLayoutManager;
import com.prisario.gallery.view.viewpager.MyViewPager;

import util.DensityUtils;
import app.util.DisplayUtils;
import util.StatusBarUtils;

import app.format.AutoSlideshow;
import app.format.MemoryPreviewPanel;
import app.format.MusicManager;

import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;

import app.common.DateFormatter2;
import app.common.ImageActions;
import app.common.MediaFileUtils;
import app.common.ViewUtils;

import app.story.StoryMusic;
import app.video.VideoPlayer;

import app.data.HideDBManager;

import app.event.EmptyEventS;
import app.event.EmptyEventT;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.RangeEvent;
import app.event.EmptyEventQ;

import app.ids.DrawableIds;
import res.LayoutIds;
import app.ids.StringRes;
import res.ViewIds;

import app.menu.DetailMenuPopup;
import app.menu.MenuItem2;
import app.menu.MenuPopupBase;
import app.menu.MoreMenuPopup;

import app.music.MusicInfo;
import app.prefs.StorySp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import screen.KeepScreenOn;
import app.player.PlayerManager;
import media.WakeLockManager;

import executor.BackgroundExecutor;

import permission.PermissionChecker;
import permission.PermissionRequest;

import gallery.adapter.ImageAdapter;
import gallery.adapter.ImageAdapter2;
import gallery.adapter.MemoryPreviewAdapter;

/**
 * Passed as the listener to the popups it creates, and acts as the music player's listener for
 * prepared and playback-state callbacks.
 */
public class MemoryPreviewActivity extends BaseGalleryActivity implements View.OnClickListener, MenuPopupBase.MenuItemListener, VideoPlayer.PlayerListener {
    /**
     * paused follows the lifecycle (set in onPause, cleared in onResume), and userPaused follows
     * the play/pause button. playMusic refuses to start while either is true.
     */
    private boolean paused, userPaused;
    /**
     * Plays the story's music. Because this activity is its listener, onPrepared starts playback
     * and onPlaybackChanged swaps the play/pause icon.
     */
    private VideoPlayer musicPlayer;
    private Story story;
    /**
     * The pager, thumbnail and grid adapters and the slideshow all receive this list. It starts
     * with only the cover image and is cleared and refilled on each load.
     */
    private final List<ImageEntity> entities = new ArrayList<>();
    private MyViewPager viewPager;
    private MemoryPreviewAdapter pagerAdapter;
    private RecyclerView thumbnailList;
    private GalleryLayoutManager thumbnailLayoutManager;
    private ImageAdapter thumbnailAdapter;
    private ImageAdapter2 gridAdapter;
    private BottomViewBehavior bottomBehavior;
    private MemoryPreviewPanel controlBar;
    /**
     * Index of the shown page, updated by page changes and by grid taps. restartSlideshow and the
     * rebuild after rotation return to it.
     */
    private int currentIndex;
    private View topBar, bottomPanel;
    private TextView dateText;
    private AutoSlideshow slideshow;
    private ImageView playPauseButton;
    private MenuPopupBase musicDialog, moreDialog;
    /**
     * Posted 3000 ms after initView so the title bar shows only briefly.
     */
    private final Runnable hideTopBarTask = () -> topBar.setVisibility(View.GONE);
    private boolean firstLoad = true;
    /**
     * Last left and right system window insets applied to the album layout, so its padding is
     * reset only when they change.
     */
    private int leftInset = 0, rightInset = 0;

    // last state reported by the bottom view behavior
    private int bottomSheetState = 4;


    /**
     * Set when the end screen is shown. While it is true, onDataLoaded doesn't restart playback
     * and rotation doesn't reschedule the slideshow. onSaveInstanceState keeps it across
     * recreation.
     */
    boolean storyPlayFinished = false;

    /**
     * Carries the background load's images and music info from loadInBackground to onDataLoaded.
     */
    class PreviewData {
        List<ImageEntity> images;
        MusicInfo storyMusic;
    }

    /**
     * Opens this screen for a story, passed as a parcelable extra under the key that initView
     * reads.
     */
    public static void start(BaseActivity activity, Story story) {
        Intent intent = new Intent(activity, MemoryPreviewActivity.class);
        intent.putExtra("STORY_PREVIEW_GROUP", story);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_memory_preview;
    }


    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A fresh launch takes the story from the intent, and a recreated activity takes it from
        // saved state. In the recreated case, if the end screen was showing, the end of this
        // method restores it. firstLoad lets only the first load after a fresh launch re-show the
        // title bar.
        if (savedInstanceState == null) {
            story = (Story) getIntent().getParcelableExtra("STORY_PREVIEW_GROUP");
            storyPlayFinished = false;
            firstLoad = true;
        } else {
            story = savedInstanceState.getParcelable("STORY_PREVIEW_GROUP");
            storyPlayFinished = savedInstanceState.getBoolean("STORY_PLAY_FINISH");
            firstLoad = false;
        }
        controlBar = new MemoryPreviewPanel(this);
        controlBar.bindView(rootView);
        topBar = rootView.findViewById(ViewIds.top_layout);
        ((TextView) rootView.findViewById(ViewIds.top_title)).setText(story.getBucketName());
        ((TextView) rootView.findViewById(ViewIds.top_subtitle)).setText(story.getStoryTime());
        rootView.findViewById(ViewIds.more_layout).setOnClickListener(this);
        bottomPanel = rootView.findViewById(ViewIds.bottom_layout);
        dateText = rootView.findViewById(ViewIds.fvp_date);
        viewPager = rootView.findViewById(ViewIds.fvp_view_pager);
        // Keeps the date label, currentIndex and thumbnail strip in step with the pager. Thumbnail
        // taps and selections move the pager back without animation.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                ImageEntity entity = entities.get(position);
                dateText.setText(DateFormatter2.format(entity.getDate()));
                thumbnailLayoutManager.scrollToItem(position);
            }
        });
        thumbnailList = rootView.findViewById(ViewIds.bottom_rv);
        // Thumbnails get 2 dp of spacing converted to pixels, while the grid below passes a raw 2.
        thumbnailList.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 2.0f)));
        thumbnailLayoutManager = new GalleryLayoutManager(this, RecyclerView.HORIZONTAL, false);
        thumbnailLayoutManager.setOnItemSelectedListener((recyclerView, position) -> viewPager.setCurrentItem(position, false));
        thumbnailList.setLayoutManager(thumbnailLayoutManager);
        thumbnailAdapter = new ImageAdapter(this, position -> viewPager.setCurrentItem(position, false));
        thumbnailList.setAdapter(thumbnailAdapter);
        // Shows the cover as the only page until the real images arrive.
        addCoverEntity();
        StatusBarUtils.applyStatusBarPadding(findViewById(ViewIds.layout_popup));
        bottomBehavior = (BottomViewBehavior) ((CoordinatorLayout.LayoutParams) rootView.findViewById(ViewIds.bottom_panel).getLayoutParams()).getBehavior();
        if (null != bottomBehavior) {
            // State 4 hides the system UI, sets a translucent dark status bar, re-enables share
            // and menu and schedules the next slide. Any other state cancels the slide step, and
            // state 3 also shows the system UI with a white status bar and disables share and
            // menu. The state is stored so onClick, resetPlayback and the rotation rebuild can
            // check it.
            bottomBehavior.setStateListener(i -> {
                this.bottomSheetState = i;
                if (i == 4) {
                    hideSystemUi();
                    StatusBarUtils.setStatusBarColor(this, 0x4D000000, false);
                    slideshow.scheduleNext();
                    rootView.findViewById(ViewIds.fvp_share).setEnabled(true);
                    rootView.findViewById(ViewIds.fvp_menu).setEnabled(true);
                } else {
                    if (i == 3) {
                        StatusBarUtils.setStatusBarColor(this, Color.WHITE, true);
                        showSystemUi();
                        rootView.findViewById(ViewIds.fvp_share).setEnabled(false);
                        rootView.findViewById(ViewIds.fvp_menu).setEnabled(false);
                    }
                    slideshow.cancelScheduled();
                }
            });
        }
        RecyclerView gridList = rootView.findViewById(ViewIds.bottom_grid_view);
        gridList.setLayoutManager(new GridLayoutManager(this, ViewConfig.getInstance().getColumnCount()));
        gridList.addItemDecoration(new SpacingItemDecoration(2));
        // A grid tap always closes the sheet. Only a non-negative position also jumps the
        // slideshow to that image.
        gridList.setAdapter(gridAdapter = new ImageAdapter2(this, position -> {
            if (bottomBehavior != null) {
                bottomBehavior.hide();
            }
            if (position >= 0) {
                currentIndex = position;
                restartSlideshow();
            }
        }));
        rootView.findViewById(ViewIds.top_back).setOnClickListener(this);
        rootView.findViewById(ViewIds.fvp_share).setOnClickListener(this);
        rootView.findViewById(ViewIds.fvp_menu).setOnClickListener(this);
        playPauseButton = rootView.findViewById(ViewIds.iv_play_pause);
        playPauseButton.setOnClickListener(this);
        rootView.findViewById(ViewIds.iv_music).setOnClickListener(this);
        // The Boolean param is read by neither loadInBackground nor onDataLoaded here. slideshow
        // and musicPlayer are created below and used by onDataLoaded, so they must exist before
        // the load result is delivered.
        loadData(BackgroundExecutor.getInstance(), Boolean.FALSE);
        slideshow = new AutoSlideshow(viewPager, this::onSlideshowFinished);
        // Pauses other playback through PlayerManager so it doesn't overlap the story music.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
        musicPlayer = new VideoPlayer();
        musicPlayer.setListener(this);
        StatusBarUtils.setLightStatusBar(this, false);
        KeepScreenOn.apply(this, true);
        StatusBarUtils.setStatusBarColor(this, 0x4D000000, false);
        hideSystemUi();
        // The title bar hides after 3000 ms, and onDataLoaded makes it visible again on the first
        // load.
        topBar.postDelayed(hideTopBarTask, 3000);

        View paddingView = findViewById(ViewIds.album_layout);

        // Pads the album layout by the side insets only when they change. For example, a left
        // inset moving from 0 to 96 px sets padding (96, 0, right, 0). The insets are returned as
        // received.
        bottomPanel.setOnApplyWindowInsetsListener((v, insets) -> {
            if (paddingView != null && (insets.getSystemWindowInsetLeft() != leftInset
                    || insets.getSystemWindowInsetRight() != rightInset)) {
                leftInset = insets.getSystemWindowInsetLeft();
                rightInset = insets.getSystemWindowInsetRight();
                paddingView.setPadding(leftInset, 0, insets.getSystemWindowInsetRight(), 0);
            }
            return insets;
        });
        // Restores the end screen after recreation.
        if (storyPlayFinished) {
            onSlideshowFinished();
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * Uses the story's cover image, or builds one from the cover path and orientation when there
     * is none.
     */
    private void addCoverEntity() {
        ImageEntity entity = story.getCoverImage();
        if (null == entity) {
            entity = new ImageEntity();
            entity.setPath(story.getCoverPath());
            entity.setOrientation(story.getOrientation());
        }
        entities.add(entity);
        refreshPager();
    }

    /**
     * Public toggle for the bottom panel. Showing it only happens while the control bar reports
     * GONE.
     */
    public void toggleControls() {
        if (bottomPanel == null) {
            return;
        }
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControlsIfHidden();
        }
    }

    public Story getCurrentStory() {
        return story;
    }

    @Override
    protected Object loadInBackground(Object param) {
        PreviewData data = new PreviewData();
        data.storyMusic = MusicManager.getInstance().buildMusicInfo(story);
        data.images = HideDBManager.getInstance().getStoryImages(story.getId());
        return data;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        PreviewData data = (PreviewData) result;
        List<ImageEntity> list = data.images;
        MusicInfo storyMusic = data.storyMusic;
        String musicPath = storyMusic.getMusicPath();
        if (!TextUtils.isEmpty(musicPath)) {
            story.setMusicPath(musicPath);
            // The story row and the last-applied preference are updated off the main thread, and
            // then an EmptyEventS is posted.
            BackgroundExecutor.getInstance().execute(() -> {
                HideDBManager.getInstance().updateStoryMusic(story);
                StorySp.getInstance().setLastApplyMusic(musicPath);
                MainThreadEventBus.getInstance().post(EmptyEventS.create());
            });
        }
        entities.clear();
        entities.addAll(list);
        // An empty image list ends the activity before any adapter or the slideshow receives it.
        if (entities.isEmpty()) {
            finish();
            return;
        }
        refreshPager();
        thumbnailAdapter.setItems(entities);
        if (viewPager.getCurrentItem() == 0) {
            // Posted so it runs after the new thumbnails are set. It offsets item 0 by half the
            // screen width, which is 540 px on a 1080 px wide screen.
            thumbnailList.post(() -> thumbnailLayoutManager.scrollToPositionWithOffset(0, DisplayUtils.getScreenWidth(MemoryPreviewActivity.this) / 2));
        }
        gridAdapter.setImages(entities);
        // Uses the pager's current item, which can still be non-zero after a reload.
        dateText.setText(DateFormatter2.format(entities.get(viewPager.getCurrentItem()).getDate()));
        slideshow.setItems(entities);
        if (!storyPlayFinished) {
            resetPlayback();
            hideControls();
        }
        if (firstLoad) {
            topBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        if (!TextUtils.isEmpty(storyMusic.getPlayPath())) {
            StoryMusic.play(storyMusic.getPlayPath());
        }
        // Related stories load in the background and reach the end panel through showPreviewList.
        BackgroundExecutor.getInstance().execute(loadTask);
    }

    @Override
    public List<MenuItem2> getGroups() {
        List<MenuItem2> data = new ArrayList<>();
        data.add(MenuItem2.create(StringRes.manage_memory));
        data.add(MenuItem2.create(StringRes.set_cover));
        data.add(MenuItem2.create(StringRes.rename));
        data.add(MenuItem2.create(StringRes.delete_memory));
        return data;
    }

    @Override
    public List<MenuItem2> getImageEntities() {
        List<MenuItem2> data = new ArrayList<>();
        data.add(MenuItem2.create(StringRes.select_music));
        data.add(MenuItem2.create(StringRes.no_music));
        return data;
    }


    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        if (item.getTitleId() == StringRes.manage_memory) {
            MemoryManagerActivity.start(this, story);
        } else if (item.getTitleId() == StringRes.set_cover) {
            SetStoryCoverActivity.start(this, story);
        } else if (item.getTitleId() == StringRes.rename) {
            TextInputDialog dialog = new TextInputDialog(this, 3, new RenameInputListener(this));
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item.getTitleId() == StringRes.delete_memory) {
            // On confirm, this story's images are moved out of it on a background thread. Then, on
            // the main thread, an EmptyEventT is posted and the screen closes.
            new MessageDialog2(this, v -> {
                BackgroundExecutor.getInstance().execute(() -> {
                    HideDBManager.getInstance().moveImagesOutOfStory(story.getId(), entities);
                    runOnUiThread(() -> {
                        MainThreadEventBus.getInstance().post(EmptyEventT.create());
                        finish();
                    });
                });
            }).show();
        } else if (item.getTitleId() == StringRes.select_music) {
            ImageActions.pickAudio(this);
        } else if (item.getTitleId() == StringRes.no_music) {
            applyMusic("");
        }
    }

    /**
     * Releases the current player before playing the new path so the old track stops, and an empty
     * path clears the music. The story row is then updated in the background and an EmptyEventS is
     * posted.
     */
    private void applyMusic(String musicPath) {
        musicPlayer.release();
        story.setMusicPath(musicPath);
        musicPlayer.play(story);
        BackgroundExecutor.getInstance().execute(() -> {
            HideDBManager.getInstance().updateStoryMusic(story);
            MainThreadEventBus.getInstance().post(EmptyEventS.create());
        });
    }

    /**
     * Switches to another story: it clears the end state, reloads, hides the controls, stops the
     * old music and returns to page 0. The sheet behavior is re-enabled because
     * onSlideshowFinished disables it, and playback restarts in onDataLoaded.
     */
    public void setStory(Story story) {
        storyPlayFinished = false;
        pagerAdapter = null;
        this.story = story;
        loadData();
        hideControls();
        musicPlayer.release();
        viewPager.setCurrentItem(0, false);
        if (bottomBehavior != null) {
            bottomBehavior.setEnabled(true);
        }
    }

    /**
     * The bottom panel stays laid out but invisible, and the end panel is removed.
     */
    private void hideControls() {
        hideSystemUi();
        bottomPanel.setVisibility(View.INVISIBLE);
        controlBar.setPanelVisibility(View.GONE);
    }

    @Override
    public void onPlaybackChanged(boolean isPlaying) {
        playPauseButton.setImageResource(isPlaying ? DrawableIds.i_pause : DrawableIds.i_play);
    }

    /**
     * Creates and attaches a new adapter on every call, so callers that need a position set it
     * afterwards, as restartSlideshow does.
     */
    private void refreshPager() {
        pagerAdapter = new MemoryPreviewAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setImages(entities);
    }

    /**
     * Replays the current story from its first image without reloading, undoing what
     * onSlideshowFinished changed.
     */
    public void restartFromBeginning() {
        storyPlayFinished = false;
        hideControls();
        viewPager.setCurrentItem(0, false);
        if (bottomBehavior != null) {
            bottomBehavior.setEnabled(true);
        }
        resetPlayback();
    }

    /**
     * Runs on BackgroundExecutor and hands the related stories back on the main thread.
     */
    private final Runnable loadTask = () -> {
        List<Story> list = AlbumHelper.getRelatedStories(story);
        runOnUiThread(() -> showPreviewList(list));
    };

    private void showPreviewList(List<Story> list) {
        if (null != controlBar) {
            controlBar.bindStories(list);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2009 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                String musicPath = MediaFileUtils.getRealPath(this, data.getData());
                if (TextUtils.isEmpty(musicPath)) {
                    musicPath = data.getData().toString();
                }
                if (!TextUtils.isEmpty(musicPath)) {
                    applyMusic(musicPath);
                }
            }
        } else if (requestCode == 20010 && resultCode == RESULT_OK) {
            if (data != null) {
                String cover = data.getStringExtra("data_type");
                if (!TextUtils.isEmpty(cover)) {
                    story.setCoverPath(cover);
                }
            }
        } else if (requestCode == 2012 && PermissionChecker.hasPermissions(this, "android.permission.READ_MEDIA_AUDIO")) {
            ImageActions.pickAudio(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (bottomBehavior != null && bottomBehavior.isExpanded()) {
            bottomBehavior.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when they come too fast or while the sheet is in state 3.
        if (ViewUtils.isDoubleClick() || bottomSheetState == 3) {
            return;
        }
        if (v.getId() == ViewIds.top_back) {
            onBackPressed();
        } else if (v.getId() == ViewIds.fvp_share) {
            // Shares every image of the story by marking all of them selected.
            SelectionManager selectionManager = new SelectionManager();
            selectionManager.setSelectedAll(entities, true);
            ShareActivity.start(this, entities, selectionManager);
        } else if (v.getId() == ViewIds.fvp_menu) {
            moreDialog = new MoreMenuPopup(this, this);
            moreDialog.show(v);
        } else if (v.getId() == ViewIds.iv_play_pause) {
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    userPaused = true;
                    musicPlayer.pause();
                } else {
                    userPaused = false;
                    musicPlayer.start();
                }
            }
        } else if (v.getId() == ViewIds.iv_music) {
            // On API 33 and up, without all-files access or READ_MEDIA_AUDIO, it asks for the
            // permission under code 2012 and pauses music and slides while the request is shown;
            // onActivityResult opens the picker afterwards. If the story already has music, a
            // DetailMenuPopup is shown; otherwise the picker opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !Environment.isExternalStorageManager() && !PermissionChecker.hasPermissions(this, "android.permission.READ_MEDIA_AUDIO")) {
                PermissionChecker.requestPermissions(new PermissionRequest.PermissionRequestBuilder(this, 2012, "android.permission.READ_MEDIA_AUDIO")
                        .setRationale(DialogHelper.createTitleAlert(MemoryPreviewActivity.this))
                        .build());
                musicPlayer.pause();
                slideshow.cancelScheduled();
            } else if (!TextUtils.isEmpty(story.getMusicPath())) {
                musicDialog = new DetailMenuPopup(this, this);
                musicDialog.show(v);
            } else {
                ImageActions.pickAudio(this);
            }
        } else if (v.getId() == ViewIds.more_layout) {
            // Opens the sheet only outside the end screen and stops the slide step while the sheet
            // is open.
            if (controlBar.getVisibility() != View.VISIBLE) {
                if (bottomBehavior != null) {
                    bottomBehavior.show();
                }
                slideshow.cancelScheduled();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (null != slideshow) {
            slideshow.cancelScheduled();
            thumbnailList.postDelayed(() -> {
                thumbnailLayoutManager = new GalleryLayoutManager(MemoryPreviewActivity.this, RecyclerView.HORIZONTAL, false);
                thumbnailList.setLayoutManager(thumbnailLayoutManager);
                thumbnailAdapter = new ImageAdapter(MemoryPreviewActivity.this, position -> viewPager.setCurrentItem(position, false));
                thumbnailList.setAdapter(thumbnailAdapter);
                thumbnailAdapter.setItems(entities);
                thumbnailLayoutManager.scrollToItem(currentIndex);
                if (bottomSheetState == 4 && !paused && !storyPlayFinished) {
                    slideshow.scheduleNext();
                }
            }, 1000);
        }
        if (null != controlBar) {
            controlBar.updateLayout(DisplayUtils.isLandscape(newConfig));
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This and the other subscribed events each trigger a full reload through loadData.
     */
    @Subscribe
    public void onDataChange(EmptyEventT event) {
        loadData(BackgroundExecutor.getInstance(), Boolean.TRUE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != musicPlayer) {
            musicPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (null != slideshow) {
            slideshow.cancelScheduled();
            if (null != musicPlayer) {
                musicPlayer.pause();
            }
        }
        WakeLockManager.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (null != slideshow && slideshow.isRunning()) {
            restartSlideshow();
            if (null != musicPlayer && !userPaused) {
                playMusic();
            }
        }
    }

    private void playMusic() {
        // Refuses while the user or the lifecycle has paused playback, and holds a wake lock while
        // music plays.
        if (userPaused || musicPlayer == null || paused) {
            return;
        }
        WakeLockManager.getInstance().acquire();
        musicPlayer.start();
    }

    private void resetPlayback() {
        // Starts the slideshow, then cancels its pending step if the sheet is in state 3 or the
        // activity is paused. Pages then wait until the sheet returns to state 4 or onResume runs.
        // Also restarts the story's music from its current path.
        storyPlayFinished = false;
        slideshow.start();
        if (bottomSheetState == 3 || paused) {
            slideshow.cancelScheduled();
        }
        if (null != musicPlayer) {
            musicPlayer.play(story);
        }
    }

    private void restartSlideshow() {
        // Rebuilds the pager and returns to currentIndex. The next slide is scheduled only in
        // state 4.
        refreshPager();
        viewPager.setCurrentItem(currentIndex, false);
        if (bottomBehavior.getState() == 4) {
            slideshow.scheduleNext();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("STORY_PREVIEW_GROUP", story);
        outState.putBoolean("STORY_PLAY_FINISH", controlBar.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPrepared() {
        playMusic();
    }

    private void showControlsIfHidden() {
        if (controlBar.getVisibility() == View.GONE) {
            showSystemUi();
            bottomPanel.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the show: pauses music, swaps to the end panel, disables the sheet and dismisses any
     * open popup. setStory and restartFromBeginning undo this.
     */
    private void onSlideshowFinished() {
        if (null != musicPlayer) {
            musicPlayer.pause();
        }
        showSystemUi();
        topBar.setVisibility(View.GONE);
        controlBar.setPanelVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.INVISIBLE);
        bottomBehavior.setEnabled(false);
        if (null != moreDialog) {
            moreDialog.onDismiss();
        }
        if (null != musicDialog) {
            musicDialog.onDismiss();
        }
        storyPlayFinished = true;
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        loadData(BackgroundExecutor.getInstance(), Boolean.TRUE);
    }

    @Subscribe
    public void onDataChange(EmptyEventQ event) {
        loadData(BackgroundExecutor.getInstance(), Boolean.TRUE);
    }

    @Subscribe
    public void onDataChange(RangeEvent event) {
        int start = event.getStart();
        if (start == story.getId()) {
            story.setStoryType(event.getEnd());
            story.setSubType(start);
        }
        loadData(BackgroundExecutor.getInstance(), Boolean.TRUE);
    }

}
