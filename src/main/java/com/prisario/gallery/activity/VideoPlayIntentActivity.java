/*
 * Plays a video handed to the app through an intent data URI, inside the shared video player
 * screen. handleIntent stores the URI in videoUri, and loadInBackground reads it to build a
 * playlist: either one standalone entry for the URI, or every image in the same album bucket, with
 * currentIndex marking the opened video. onDataLoaded casts the returned list, checks currentIndex
 * against it, gives the list to PlayerManager and calls updatePlayList to sync the screen and
 * start playback. The @Subscribe handlers then keep the subtitle view, the cover and currentImage
 * in step with PlayerManager, and close the screen on some player events.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import app.album.AlbumHelper;
import app.common.AppConfig;
import app.common.GallerySettings;
import executor.BackgroundExecutor;
import util.ToastUtils;
import app.data.HideDBManager;
import app.database.AlbumDataManager;
import org.greenrobot.eventbus.Subscribe;
import app.ids.StringRes;
import app.menu.MenuItem2;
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
import app.subtitle.view.SubtitleViewBinder;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.view.SubtitleDragLayout;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayIntentActivity extends VideoPlayActivity {
    /**
     * Position of the opened video in the list built by loadInBackground. It is written there and
     * range-checked in onDataLoaded before use, so a stale value can't index past the list.
     */
    private int currentIndex = 0;
    /**
     * Data URI of the launching intent. It is set in handleIntent and read by loadInBackground,
     * which calls toString() on it, so it must be non-null by then.
     */
    private Uri videoUri;

    /**
     * Linear search by path that returns the first match. When nothing matches it falls back to 0,
     * so playback starts at the first album entry: for paths [a, b, c], entity b gives 1 and
     * entity d gives 0. Every list entry needs a non-null path.
     */
    private int getCurrentImageIndex(ImageEntity imageEntity, List<ImageEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPath().equals(imageEntity.getPath())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Must run after PlayerManager has a playlist, because it takes currentImage from the player.
     * With no current entity or an empty path it closes the screen. Otherwise it replays the play
     * state and subtitle settings through the event handlers so the views match before any event
     * arrives, binds subtitles, shows the entry and starts playback.
     */
    private void updatePlayList() {
        currentImage = PlayerManager.getInstance().getCurrentEntity();
        if (currentImage == null || TextUtils.isEmpty(currentImage.getPath())) {
            finish();
            return;
        }
        onMediaPlayStateChanged(MediaPlayStateEvent.create(PlayerManager.getInstance().isPlaying()));
        onSubtitleSettingChanged(InstanceFactory.create());
        // The subtitle views are checked before binding; the same guard appears in every handler
        // that rebinds them.
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.bindImage(currentImage);
            SubtitleViewBinder.bind(currentImage, subtitleView);
        }
        showCurrent();
        PlayerManager.getInstance().play();
    }

    /**
     * Does nothing when there is no intent. A missing data URI shows a toast and ends the screen
     * before startPlayer can run with a null videoUri.
     */
    @Override
    protected void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            videoUri = intent.getData();
            if (videoUri == null) {
                ToastUtils.show(this, StringRes.INVALID_URI_MESSAGE);
                AndroidUtil.end(this);
                return;
            }
            startPlayer();
        }
    }

    @Override
    public List<MenuItem2> getMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(StringRes.MENU_TITLE));
        return list;
    }

    /**
     * Runs off the main thread and fills currentIndex as a side effect for onDataLoaded to read.
     */
    @Override
    protected Object loadInBackground(Object args) {
        List<ImageEntity> list = new ArrayList<>();
        ImageEntity imageFromUri = AlbumHelper.getImageFromUri(this, videoUri);
        if (imageFromUri == null) {
            // The uri is not in the media store: play it as a single standalone video
            ImageEntity imageEntity = new ImageEntity();
            imageEntity.setPath(videoUri.toString());
            imageEntity.setMediaType(3);
            list.add(imageEntity);
            currentIndex = 0;
        } else {
            // Inserts the entry only when no record with this path exists, so opening the same
            // video again doesn't insert it twice.
            if (HideDBManager.getInstance().getImageByPath(imageFromUri.getPath()) == null) {
                HideDBManager.getInstance().insertOrUpdateImage(imageFromUri);
            }
            // A GroupEntity carrying only the bucket id is enough for the album query, which
            // returns every item of that bucket in the default sort order.
            GroupEntity groupEntity = new GroupEntity();
            groupEntity.setBucketId(imageFromUri.getBucketId());
            List<ImageEntity> albumImagesWithStory = HideDBManager.getInstance().getAlbumImagesWithStory(groupEntity, AppConfig.DEFAULT_SORT_TYPE);
            list.addAll(albumImagesWithStory);
            // In the standalone branch currentIndex is set to 0, which matches the single entry.
            currentIndex = getCurrentImageIndex(imageFromUri, list);
        }
        return list;
    }

    @Override
    protected void onDataLoaded(Object args, Object result) {
        // An empty list, or an index outside it, leaves the player untouched and skips
        // updatePlayList.
        List list = (List) result;
        if (0 <= currentIndex && currentIndex < list.size()) {
            ImageEntity imageEntity = (ImageEntity) list.get(currentIndex);
            PlayerManager.getInstance().setPlaylist(list, imageEntity, 0);
            updatePlayList();
        }
    }

    /**
     * Runs the same URI handling again when the screen is reused for a new launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent();
    }

    @Override
    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayEvent) {
        // Any display type other than 1 closes this screen.
        if (mediaDisplayEvent.getDisplayInfo().getType() != 1) {
            finish();
        }
    }

    @Override
    @Subscribe
    public void onMediaPlayStateChanged(MediaPlayStateEvent mediaPlayStateEvent) {
        // Tells the subtitle view whether playback is running, and reports only the change to
        // playing to onPlaybackStarted.
        subtitleView.setPlaying(mediaPlayStateEvent.isPlaying());
        if (mediaPlayStateEvent.isPlaying()) {
            onPlaybackStarted();
        }
    }

    @Override
    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent mediaPreparedEvent) {
        // When the prepared event reports not ready, playback restarts at startPosition and the
        // cover is made fully opaque.
        if (!mediaPreparedEvent.isReady()) {
            startPlayback(startPosition, true, false);
            coverView.setAlpha(1);
        }
    }

    @Override
    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadTask subtitleDownloadTask) {
        // A non-null subtitle name counts as success. Either way the toast shows the video title,
        // and the current entry is rebound so a new subtitle shows at once.
        if (subtitleDownloadTask.getSubtitleName() != null) {
            ToastUtils.show(this, getString(StringRes.SUBTITLE_DOWNLOAD_SUCCESS, new Object[]{subtitleDownloadTask.getInfo().getTitle()}));
        } else {
            ToastUtils.show(this, getString(StringRes.SUBTITLE_DOWNLOAD_FAILED, new Object[]{subtitleDownloadTask.getInfo().getTitle()}));
        }
        currentImage = PlayerManager.getInstance().getCurrentEntity();
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.bindImage(currentImage);
            SubtitleViewBinder.bind(currentImage, subtitleView);
        }
    }

    @Override
    @Subscribe
    public void onSubtitleLoadResult(ImageSubtitlePair imageSubtitlePair) {
        subtitleView.setSubtitle(imageSubtitlePair.getImage(), imageSubtitlePair.getSubtitle());
        // The negated condition means the image is non-null, is a video and has a subtitle; only
        // then is the subtitle path stored on the entity and saved to the database on a background
        // thread.
        if (!(imageSubtitlePair.getImage() == null || !imageSubtitlePair.getImage().isVideo() || imageSubtitlePair.getSubtitle() == null)) {
            ImageEntity image = imageSubtitlePair.getImage();
            image.setSubtitlePath(imageSubtitlePair.getSubtitle().getPath());
            BackgroundExecutor.getInstance().execute(() -> HideDBManager.getInstance().updateSubtitle(image));
        }
        // Dragging is allowed only when subtitles are turned on and this video actually has one.
        subtitleDragLayout.setEnabled(PlayerSettings.getInstance().isSubtitleEnabled() && imageSubtitlePair.getSubtitle() != null);
    }

    @Override
    @Subscribe
    public void onSubtitleOffset(SubtitleOffsetEvent subtitleOffsetEvent) {
        // After an offset change the view is re-synced to the player's current position so the
        // shifted timing shows immediately.
        subtitleView.setPosition(PlayerManager.getInstance().getPosition());
    }

    @Override
    @Subscribe
    public void onSubtitleSettingChanged(InstanceFactory settingEvent) {
        subtitleView.setColors(PlayerSettings.getInstance().getSubtitleTextColor(), PlayerSettings.getInstance().getSubtitleBackgroundColor());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PlayerSettings.getInstance().getSubtitleTextSize());
        subtitleDragLayout.setBottomMargin(PlayerSettings.getInstance().getSubtitleBottomMargin());
        subtitleView.setVisibility(PlayerSettings.getInstance().isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        subtitleView.setShadow(PlayerSettings.getInstance().getSubtitleStrokeColor(), PlayerSettings.getInstance().getSubtitleStrokeWidth());
        subtitleView.setEdge(PlayerSettings.getInstance().getSubtitleShadowColor(), PlayerSettings.getInstance().getSubtitleShadowRadius());
        subtitleView.setOffset(PlayerSettings.getInstance().getSubtitleOffsetX(), PlayerSettings.getInstance().getSubtitleOffsetY());
        subtitleDragLayout.setEnabled(PlayerSettings.getInstance().isSubtitleEnabled());
    }

    @Override
    @Subscribe
    public void onVideoChanged(VideoChangedEvent videoChangedEvent) {
        // Skipped until updatePlayList has set currentImage. The player's current entity must be
        // non-null here.
        if (currentImage != null) {
            ImageEntity currentEntity = PlayerManager.getInstance().getCurrentEntity();
            // Only a real switch to another path resets startPosition to 0 and hides the cover;
            // the same path keeps both.
            if (!currentImage.getPath().equals(currentEntity.getPath())) {
                startPosition = 0;
                coverView.setAlpha(0);
            }
            currentImage = currentEntity;
            showCurrent();
            if (subtitleDragLayout != null && subtitleView != null) {
                subtitleDragLayout.bindImage(currentImage);
                SubtitleViewBinder.bind(currentImage, subtitleView);
            }
        }
    }

    @Override
    @Subscribe
    public void onVideoPlayComplete(VideoPlayCompleteEvent videoPlayCompleteEvent) {
        // A finished video closes the screen only when the auto-play setting is on.
        if (GallerySettings.getInstance().isAutoPlayVideo()) {
            finish();
        }
    }

    @Override
    @Subscribe
    public void onVideoProgressChanged(VideoProgressEvent videoProgressEvent) {
        // Keeps subtitle timing in step with the reported playback progress.
        subtitleView.setPosition(videoProgressEvent.getProgress());
    }

    @Override
    @Subscribe
    public void onVideoSubtitleChange(SubtitleChangeEvent subtitleChangeEvent) {
        // Re-reads the current entry from the player rather than from the event, then rebinds the
        // subtitle views to it.
        currentImage = PlayerManager.getInstance().getCurrentEntity();
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.bindImage(currentImage);
            SubtitleViewBinder.bind(currentImage, subtitleView);
        }
    }
}
