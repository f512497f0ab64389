/*
 * Plays a story's music track in a loop through MediaPlayer and reports state to one listener.
 * play() releases any old player and builds a new one on the calling thread, then queues
 * data-source setup and prepare on a SerialExecutor. The player is marked prepared only if it is
 * still the current one when prepare finishes. start and pause queue their work on the same
 * executor. Failures release the player and report that playback has stopped.
 */
package app.video;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.prisario.gallery.module.story.entity.Story;

import executor.SerialExecutor;
import app.util.AppHolder;
import app.util.LogUtils;
import util.PeriodicRefresher;

public class VideoPlayer implements MediaPlayer.OnCompletionListener {
    /**
     * Data-source setup, prepare, start and pause run through this executor, while creation and
     * release happen on the caller's thread.
     */
    private final SerialExecutor executor = new SerialExecutor();
    private PlayerListener listener;
    /**
     * Set only after prepare succeeds for the current player, and cleared by release.
     */
    private boolean prepared;
    private MediaPlayer player;

    public interface PlayerListener {
        void onPlaybackChanged(boolean z);

        void onPrepared();
    }

    private void clearPlayer() {
        release();
        notifyPlaybackChanged(false);
    }

    private void notifyPrepared() {
        // The listener is called only from the main thread. Off it, the same call is handed to
        // PeriodicRefresher to run again.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            PlayerListener playerListener = this.listener;
            if (playerListener != null) {
                playerListener.onPrepared();
                return;
            }
            return;
        }
        PeriodicRefresher.getInstance().post(() -> notifyPrepared());
    }

    private void notifyPlaybackChanged(boolean isPlaying) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            PlayerListener playerListener = this.listener;
            if (playerListener != null) {
                playerListener.onPlaybackChanged(isPlaying);
                return;
            }
            return;
        }
        PeriodicRefresher.getInstance().post(() -> notifyPlaybackChanged(isPlaying));
    }

    public boolean isPlaying() {
        try {
            // An unprepared or released player reports false without being touched.
            if (isPrepared()) {
                return this.player.isPlaying();
            }
            return false;
        } catch (Exception e) {
            LogUtils.logException("VideoPlayer", e);
            // A player that throws is released and dropped, and the listener is told
            // playback stopped.
            clearPlayer();
            return false;
        }
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    public void pause() {
        this.executor.execute(new SerialExecutor.Task(2, () -> {
            try {
                if (isPlaying()) {
                    this.player.pause();
                }
                // Stopped is reported even when nothing was playing.
                notifyPlaybackChanged(false);
            } catch (Exception e) {
                LogUtils.logException("VideoPlayer", e);
                clearPlayer();
            }
        }));
    }

    public void start() {
        this.executor.execute(new SerialExecutor.Task(2, () -> {
            try {
                // Before prepare finishes this does nothing, and the start is not kept for later.
                if (isPrepared()) {
                    this.player.start();
                    notifyPlaybackChanged(true);
                }
            } catch (Exception e) {
                LogUtils.logException("VideoPlayer", e);
                clearPlayer();
            }
        }));
    }

    /**
     * Synchronized with the check after prepare, so a release cannot slip between that check and
     * setting prepared.
     */
    public synchronized void release() {
        // Cleared first so isPlaying and start stop using the player before it is released.
        this.prepared = false;
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setOnCompletionListener(null);
                this.player.setOnErrorListener(null);
                this.player.setOnBufferingUpdateListener(null);
            } catch (Exception ignored) {
                // the player is released below either way
            } finally {
                try {
                    this.player.release();
                } catch (Exception ignored) {
                }
                // Runs in finally, so the field is cleared even when unhooking the listeners
                // fails.
                this.player = null;
            }
        }
    }

    public void setListener(PlayerListener playerListener) {
        this.listener = playerListener;
    }

    public void play(Story story) {
        release();
        // release() has just cleared the field, so a fresh looping player is built here.
        if (this.player == null) {
            this.player = new MediaPlayer();
            this.player.setLooping(true);
            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.player.setOnCompletionListener(this);
        }
        // The task captures this exact player, so a later play() call cannot change which player
        // it prepares.
        MediaPlayer mediaPlayer = this.player;
        this.executor.execute(new SerialExecutor.Task(3, () -> {
            try {
                String path = story.getMusicPath();
                // the bundled tracks are read from the assets
                if (!path.equals("music/BeachDisco.mp3") && !path.equals("music/Summer Smile.mp3")) {
                    mediaPlayer.setDataSource(path);
                } else {
                    AssetFileDescriptor descriptor = AppHolder.getInstance().getContext().getApplicationContext()
                            .getAssets().openFd(path);
                    try {
                        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                                descriptor.getLength());
                    } finally {
                        descriptor.close();
                    }
                }
                mediaPlayer.prepare();
                synchronized (this) {
                    // If the player was replaced or released while prepare ran, the result is
                    // dropped and no listener is told.
                    if (this.player != mediaPlayer) {
                        return;
                    }
                    this.prepared = true;
                }
                notifyPrepared();
            } catch (Exception e) {
                LogUtils.logException("VideoPlayer", e);
                // A failure of a player that has already been replaced leaves the current one
                // alone.
                if (this.player == mediaPlayer) {
                    clearPlayer();
                }
            }
        }));
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }
}
