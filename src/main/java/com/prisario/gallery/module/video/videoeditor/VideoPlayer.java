/*
 * Wraps a MediaPlayer that plays one video between a start and an end position in milliseconds.
 * setVideo prepares the player asynchronously; onPrepared sets the range to the whole video and
 * tells the listener. Until then, play and seekTo do nothing. While the video plays, a ticker on
 * the main thread reads the position about every 50 ms, reports it, and pauses once the position
 * reaches endPosition. play, pause and onCompletion report play-state changes to the listener.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.prisario.gallery.entity.ImageEntity;

import java.io.IOException;

/**
 * Plays one video within a start and an end position (ms): play starts at the start position
 * when the playhead is outside the range, and playback stops on reaching the end. While playing
 * the position is reported about every 50 ms.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private ImageEntity video;
    private PlayerListener listener;
    /**
     * True only from onPrepared until release or a failed setVideo; guards every call that needs a
     * prepared player.
     */
    private boolean prepared;
    private int startPosition;
    private int endPosition;
    /**
     * Reposts itself every 50 ms while playing. On reaching endPosition it pauses, which stops
     * further posts, and reports endPosition rather than the overshoot; e.g. a position of 10,040
     * with an end of 10,000 reports 10,000.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Ends the chain once playback has stopped or the player has been released.
            if (player == null || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            if (position >= endPosition) {
                pause();
                position = endPosition;
            } else {
                handler.postDelayed(this, 50);
            }
            if (listener != null) {
                listener.onPositionChanged(position);
            }
        }
    };

    public interface PlayerListener {
        void onPrepared(ImageEntity item);

        /** The playhead in ms. */
        void onPositionChanged(int value);

        void onPlayStateChanged(boolean playing);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Opens the video; onPrepared follows when it can play. */
    public void setVideo(ImageEntity item) {
        video = item;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(item.getPath());
            // prepareAsync returns at once and onPrepared follows on success; if it throws,
            // prepared stays false, so the player stays inert.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            prepared = false;
        }
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        startPosition = 0;
        // The range resets to the whole clip, e.g. 0 to 12,000 for a 12 s video.
        endPosition = mediaPlayer.getDuration();
        if (listener != null) {
            listener.onPrepared(video);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The natural end of the file stops the ticker and reports that playback stopped.
        handler.removeCallbacks(ticker);
        if (listener != null) {
            listener.onPlayStateChanged(false);
        }
    }

    public boolean isPlaying() {
        // prepared is checked first, so the player is never touched before preparation or after
        // release.
        return prepared && player.isPlaying();
    }

    public void play() {
        if (!prepared || player.isPlaying()) {
            return;
        }
        int position = player.getCurrentPosition();
        // Play restarts from startPosition when the playhead is outside [start, end); e.g. with a
        // range of 2,000 to 8,000 and the playhead at 8,000, it seeks to 2,000. Inside the range,
        // play resumes where the playhead is.
        if (position < startPosition || position >= endPosition) {
            player.seekTo(startPosition);
        }
        player.start();
        // The first tick is posted rather than run, so it runs after start has begun playback.
        handler.post(ticker);
        if (listener != null) {
            listener.onPlayStateChanged(true);
        }
    }

    public void pause() {
        // isPlaying is false before preparation, so pause is then a no-op.
        if (!isPlaying()) {
            return;
        }
        player.pause();
        handler.removeCallbacks(ticker);
        if (listener != null) {
            listener.onPlayStateChanged(false);
        }
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /** Moves the playhead; exact goes to the very frame (Android 8+), else to the key frame before it. */
    public void seekTo(int position, boolean exact) {
        if (!prepared) {
            return;
        }
        // Seek modes exist from SDK 26 on; older versions use the single-argument seek.
        if (Build.VERSION.SDK_INT >= 26) {
            player.seekTo(position, exact ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
        } else {
            player.seekTo(position);
        }
    }

    public int getStartPosition() {
        return startPosition;
    }

    /** The playhead follows a start moved past it. */
    public void setStartPosition(int position) {
        startPosition = position;
        // Only a playhead before the new start is moved, and it goes to the exact frame.
        if (prepared && player.getCurrentPosition() < position) {
            seekTo(position, true);
        }
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int position) {
        endPosition = position;
        // A playhead past the new end is pulled back to it exactly.
        if (prepared && player.getCurrentPosition() > position) {
            seekTo(position, true);
        }
    }

    public void release() {
        // The ticker is removed first so no pending run touches the released player; a null player
        // also makes setSurfaceHolder a no-op.
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
