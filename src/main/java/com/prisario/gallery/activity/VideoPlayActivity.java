/*
 * Renders PlayerManager's current item on a SurfaceView and drives the screen from the player's
 * state. initView wires the controls and applies the subtitle style, then handleIntent takes the
 * current item (closing the screen if there is none) and may start playback. The surface callbacks
 * attach and detach the display. The ticker runs from onResume to onPause and posts the progress,
 * prepared and completion events, which the subscriber methods here also handle to update
 * subtitles and controls. preparedPosted, completePosted and idleTicks carry state between ticks
 * and are reset for each item in showCurrent; nearEnd links the ticker to onVideoChanged.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.view.SubtitleDragLayout;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.dialog.SubtitleDialog;
import app.event.MainThreadEventBus;
import app.ids.StringRes;
import app.menu.DetailMenuPopup;
import app.menu.MenuItem2;
import app.menu.MenuItemCallback;
import app.menu.MenuPopupBase;
import app.player.PlayerManager;
import app.player.PlayerSettings;
import app.player.event.MediaDisplayEvent;
import app.player.event.MediaPlayStateEvent;
import app.player.event.MediaPreparedEvent;
import app.player.event.SubtitleChangeEvent;
import app.player.event.VideoChangedEvent;
import app.player.event.VideoPlayCompleteEvent;
import app.player.event.VideoProgressEvent;
import app.subtitle.ImageSubtitlePair;
import app.subtitle.InstanceFactory;
import app.subtitle.SubtitleDownloadTask;
import app.subtitle.SubtitleOffsetEvent;
import app.subtitle.view.SubtitleView;
import app.subtitle.view.SubtitleViewBinder;
import app.video.VideoSettings;
import media.album.photo.gallery.R;

/**
 * Full-screen player of PlayerManager's playlist (set up by the caller before open). A ticker
 * follows the player twice a second: it moves the seek bar, posts VideoProgressEvent while playing,
 * MediaPreparedEvent once the item loaded (or failed to within 5 s) and VideoPlayCompleteEvent when
 * the last item ended. The play mode of PlayerSettings applies: repeat the item, or stop after it.
 * The controls follow VideoSettings' overlay mode: 0 hide 3 s after playback starts (a tap shows
 * them again), 1 always shown, 2 never shown.
 */
public class VideoPlayActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MenuPopupBase.MenuItemListener {
    /**
     * Intent flag telling handleIntent whether to start playback; a missing flag counts as true.
     */
    private static final String EXTRA_AUTO_PLAY = "auto_play";
    protected ImageEntity currentImage;
    protected SubtitleDragLayout subtitleDragLayout;
    protected SubtitleView subtitleView;
    protected ImageView coverView;
    /**
     * Last player position in ms, recorded in onPause.
     */
    protected int startPosition;
    /**
     * The handler runs on the main looper, so the ticker and the hide runnable touch views on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SurfaceHolder surfaceHolder;
    private ImageView playButton;
    private TextView titleText, timeText, durationText;
    private SeekBar seekBar;
    private View topBar, bottomBar;
    /**
     * Set when the subtitle dialog opens and read through wasPlaying().
     */
    private boolean wasPlaying;
    /**
     * preparedPosted and completePosted limit each event to one post per item; nearEnd records
     * that the latest playing tick was within 1 s of the end.
     */
    private boolean preparedPosted, completePosted, nearEnd;
    /**
     * Counts ticks while the duration is still 0; at 10 ticks of 500 ms (about 5 s) the item is
     * reported as failed.
     */
    private int idleTicks;
    /**
     * Kept as a single instance so removeCallbacks can cancel a pending auto-hide.
     */
    private final Runnable hideControls = () -> setControlsVisible(false);
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
            // Reposts itself every 500 ms until it is removed in onPause or onDestroy.
            handler.postDelayed(this, 500);
        }
    };

    /** Shows the playing video full screen (true), or tells an open player screen that playback moved elsewhere. */
    public static void open(Activity activity, boolean fullScreen) {
        // Type 1 means full screen; an open player screen that receives any other type closes
        // itself (see onMediaDisplayChanged).
        MainThreadEventBus.getInstance().post(MediaDisplayEvent.create(fullScreen ? 1 : 0));
        if (fullScreen) {
            activity.startActivity(new Intent(activity, VideoPlayActivity.class).putExtra(EXTRA_AUTO_PLAY, true));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected boolean needsPermissionRequest() {
        return false;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        coverView = findViewById(R.id.j5_video_cover);
        subtitleDragLayout = findViewById(R.id.j5_subtitle_drag);
        subtitleView = findViewById(R.id.j5_subtitle_view);
        playButton = findViewById(R.id.j5_video_play);
        titleText = findViewById(R.id.j5_video_title);
        timeText = findViewById(R.id.j5_video_time);
        durationText = findViewById(R.id.j5_video_duration);
        seekBar = findViewById(R.id.j5_video_seek);
        topBar = findViewById(R.id.j5_video_top);
        bottomBar = findViewById(R.id.j5_video_bottom);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.j5_video_back).setOnClickListener(this);
        findViewById(R.id.j5_video_more).setOnClickListener(this);
        findViewById(R.id.j5_video_surface).setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.j5_video_surface)).getHolder().addCallback(this);
        hideSystemUi();
        // Overlay mode 2 starts with the controls hidden; the other modes start with them shown.
        setControlsVisible(VideoSettings.getInstance().getOverlayMode() != 2);
        // Applies the current subtitle style now by calling the event handler with a freshly
        // created event object.
        onSubtitleSettingChanged(InstanceFactory.create());
        handleIntent();
    }

    /** Shows PlayerManager's current item; the screen closes when there is none. */
    protected void handleIntent() {
        currentImage = PlayerManager.getInstance().getCurrentEntity();
        if (currentImage == null) {
            finish();
            return;
        }
        showCurrent();
        // The default is true, so only an explicit false leaves the item paused.
        if (getIntent().getBooleanExtra(EXTRA_AUTO_PLAY, true)) {
            PlayerManager.getInstance().play();
        }
    }

    /** Builds the playlist in the background (loadInBackground / onDataLoaded). */
    protected void startPlayer() {
        loadData();
    }

    /** Shows the current item: its title, cover, picture on the surface and loop setting. */
    protected void showCurrent() {
        if (currentImage == null) {
            return;
        }
        // The title is the file name only; for example, /sdcard/Movies/clip.mp4 shows as clip.mp4.
        titleText.setText(new java.io.File(currentImage.getPath()).getName());
        // The cover shows a still of the item until onPlaybackStarted sets its alpha to 0.
        coverView.setAlpha(1f);
        Glide.with(this).load(currentImage.getPath()).into(coverView);
        // surfaceHolder is still null before surfaceCreated, which attaches the display itself
        // when the surface appears.
        PlayerManager.getInstance().setDisplay(surfaceHolder);
        // Play mode 1 makes the player loop the item; mode 2 is handled in onVideoChanged.
        PlayerManager.getInstance().setLooping(PlayerSettings.getInstance().getOptionIndex() == 1);
        subtitleDragLayout.bindImage(currentImage);
        SubtitleViewBinder.bind(currentImage, subtitleView);
        // Resetting these lets the ticker post the prepared and completion events again for the
        // new item.
        preparedPosted = false;
        completePosted = false;
        idleTicks = 0;
    }

    /** The entries of the more menu. */
    public List<MenuItem2> getMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(StringRes.MENU_TITLE));
        return list;
    }

    /** Whether the video was playing when a dialog of this screen paused it. */
    public boolean wasPlaying() {
        return wasPlaying;
    }

    /** The picture is running: the still cover gives way to it. */
    protected void onPlaybackStarted() {
        coverView.setAlpha(0f);
    }

    /** Plays (or holds) the current item from position ms, with the sound on or off. */
    protected void startPlayback(int position, boolean play, boolean muted) {
        PlayerManager.getInstance().setMuted(muted);
        PlayerManager.getInstance().seekTo(position);
        if (play) {
            PlayerManager.getInstance().play();
        } else {
            PlayerManager.getInstance().pause();
        }
    }

    private void tick() {
        PlayerManager player = PlayerManager.getInstance();
        int position = player.getPosition();
        int duration = player.getDuration();
        // A max of at least 1 keeps the bar usable while the duration is still 0 before the item
        // loads.
        seekBar.setMax(Math.max(duration, 1));
        seekBar.setProgress(position);
        // formatElapsedTime takes seconds, so 83500 ms shows as 01:23.
        timeText.setText(DateUtils.formatElapsedTime(position / 1000));
        durationText.setText(DateUtils.formatElapsedTime(duration / 1000));
        // The first tick with a known duration reports the item as ready.
        if (duration > 0 && !preparedPosted) {
            preparedPosted = true;
            MainThreadEventBus.getInstance().post(MediaPreparedEvent.create(true));
        } else if (duration == 0 && !preparedPosted && currentImage != null && ++idleTicks == 10) {
            MainThreadEventBus.getInstance().post(MediaPreparedEvent.create(false));
        }
        if (player.isPlaying()) {
            // Less than 1 s left while playing marks the item as about to end; for example, at
            // 59.4 s of 60 s nearEnd becomes true.
            nearEnd = duration > 0 && duration - position < 1000;
            MainThreadEventBus.getInstance().post(VideoProgressEvent.create(position));
        } else if (nearEnd && !completePosted && player.getPlaybackState().getState() == PlayerManager.PlaybackState.PAUSED) {
            completePosted = true;
            nearEnd = false;
            MainThreadEventBus.getInstance().post(VideoPlayCompleteEvent.create());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.j5_video_back) {
            finish();
        } else if (id == R.id.j5_video_play) {
            if (PlayerManager.getInstance().isPlaying()) {
                PlayerManager.getInstance().pause();
            } else {
                PlayerManager.getInstance().play();
            }
        } else if (id == R.id.j5_video_more) {
            new DetailMenuPopup(this, new MenuItemCallback() {
                @Override
                public List getPreviewItems() {
                    return getMenuItems();
                }

                @Override
                public List getDefaultItems() {
                    return null;
                }

                @Override
                public List getMemoryItems() {
                    return null;
                }
            }, this).show(v);
        } else if (id == R.id.j5_video_surface && VideoSettings.getInstance().getOverlayMode() == 0) {
            // Only in overlay mode 0 does tapping the picture toggle the controls.
            setControlsVisible(topBar.getVisibility() != View.VISIBLE);
        }
    }

    private void setControlsVisible(boolean visible) {
        // Any pending auto-hide is cancelled first, so showing the controls again restarts the 3 s
        // countdown.
        handler.removeCallbacks(hideControls);
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Auto-hide is scheduled only in mode 0 and only while playing; when paused the controls
        // stay until playback starts, and onMediaPlayStateChanged then schedules it.
        if (visible && VideoSettings.getInstance().getOverlayMode() == 0 && PlayerManager.getInstance().isPlaying()) {
            handler.postDelayed(hideControls, 3000);
        }
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        if (item.getTitleId() == StringRes.MENU_TITLE && currentImage != null) {
            // Playback pauses while the subtitle dialog is open; the dialog resumes it if it ran.
            wasPlaying = PlayerManager.getInstance().isPlaying();
            PlayerManager.getInstance().pause();
            new SubtitleDialog(this, currentImage).show(getSupportFragmentManager(), SubtitleDialog.class.getName());
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags by the user seek; the ticker's setProgress calls also arrive here with
        // fromUser false and must not seek.
        if (fromUser) {
            PlayerManager.getInstance().seekTo(progress);
            // Subtitles jump to the new position at once instead of waiting for the next progress
            // event.
            subtitleView.setPosition(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // Attaches the newly created surface so the video draws on it.
        PlayerManager.getInstance().setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the display so the player does not draw on a destroyed surface.
        surfaceHolder = null;
        PlayerManager.getInstance().setDisplay(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ticker runs only while the screen is resumed.
        handler.post(ticker);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(ticker);
        startPosition = PlayerManager.getInstance().getPosition();
        // Playback is paused only when the screen is closing; a pause that is not a close, such as
        // going to the background, leaves the player as it is.
        if (isFinishing()) {
            PlayerManager.getInstance().pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Both runnables are removed so nothing touches the views after destroy.
        handler.removeCallbacks(ticker);
        handler.removeCallbacks(hideControls);
        PlayerManager.getInstance().setDisplay(null);
        super.onDestroy();
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayEvent) {
        // Type 1 (full screen) keeps this screen open; any other display type closes it.
        if (mediaDisplayEvent.getDisplayInfo().getType() != 1) {
            finish();
        }
    }

    @Subscribe
    public void onMediaPlayStateChanged(MediaPlayStateEvent mediaPlayStateEvent) {
        playButton.setSelected(mediaPlayStateEvent.isPlaying());
        subtitleView.setPlaying(mediaPlayStateEvent.isPlaying());
        // When playback starts, the cover is hidden, and in mode 0 with the controls showing the 3
        // s auto-hide is restarted.
        if (mediaPlayStateEvent.isPlaying()) {
            onPlaybackStarted();
            if (VideoSettings.getInstance().getOverlayMode() == 0 && topBar.getVisibility() == View.VISIBLE) {
                setControlsVisible(true);
            }
        }
    }

    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent mediaPreparedEvent) {
        // A not-ready event shows an error toast; ready events need no action here.
        if (!mediaPreparedEvent.isReady()) {
            util.ToastUtils.show(this, StringRes.INVALID_URI_MESSAGE);
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadTask subtitleDownloadTask) {
        // After a subtitle download, the current item's subtitles are bound again.
        currentImage = PlayerManager.getInstance().getCurrentEntity();
        if (currentImage != null) {
            subtitleDragLayout.bindImage(currentImage);
            SubtitleViewBinder.bind(currentImage, subtitleView);
        }
    }

    @Subscribe
    public void onSubtitleLoadResult(ImageSubtitlePair imageSubtitlePair) {
        subtitleView.setSubtitle(imageSubtitlePair.getImage(), imageSubtitlePair.getSubtitle());
    }

    @Subscribe
    public void onSubtitleOffset(SubtitleOffsetEvent subtitleOffsetEvent) {
        subtitleView.setPosition(PlayerManager.getInstance().getPosition());
    }

    @Subscribe
    public void onSubtitleSettingChanged(InstanceFactory settingEvent) {
        PlayerSettings settings = PlayerSettings.getInstance();
        subtitleView.setColors(settings.getSubtitleTextColor(), settings.getSubtitleBackgroundColor());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getSubtitleTextSize());
        subtitleView.setShadow(settings.getSubtitleStrokeColor(), settings.getSubtitleStrokeWidth());
        subtitleView.setEdge(settings.getSubtitleShadowColor(), settings.getSubtitleShadowRadius());
        subtitleView.setOffset(settings.getSubtitleOffsetX(), settings.getSubtitleOffsetY());
        subtitleView.setVisibility(settings.isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        subtitleDragLayout.setBottomMargin(settings.getSubtitleBottomMargin());
        subtitleDragLayout.setEnabled(settings.isSubtitleEnabled());
    }

    @Subscribe
    public void onVideoChanged(VideoChangedEvent videoChangedEvent) {
        // nearEnd is read and cleared before showCurrent, so the handover is judged by the state
        // of the item that ended.
        boolean ended = nearEnd;
        nearEnd = false;
        currentImage = PlayerManager.getInstance().getCurrentEntity();
        showCurrent();
        // Play mode 2 stops once the item that just ended has handed over to the next one.
        if (ended && PlayerSettings.getInstance().getOptionIndex() == 2) {
            PlayerManager.getInstance().pause();
        }
    }

    @Subscribe
    public void onVideoPlayComplete(VideoPlayCompleteEvent videoPlayCompleteEvent) {
        // The controls come back after the end unless overlay mode 2 keeps them hidden.
        setControlsVisible(VideoSettings.getInstance().getOverlayMode() != 2);
    }

    @Subscribe
    public void onVideoProgressChanged(VideoProgressEvent videoProgressEvent) {
        // Keeps the subtitles in step with the posted playback position.
        subtitleView.setPosition(videoProgressEvent.getProgress());
    }

    @Subscribe
    public void onVideoSubtitleChange(SubtitleChangeEvent subtitleChangeEvent) {
        // The subtitle binding follows PlayerManager's current item, which may have changed since
        // this screen last showed one.
        currentImage = PlayerManager.getInstance().getCurrentEntity();
        if (currentImage != null) {
            subtitleDragLayout.bindImage(currentImage);
            SubtitleViewBinder.bind(currentImage, subtitleView);
        }
    }
}
