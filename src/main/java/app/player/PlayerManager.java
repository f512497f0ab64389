package app.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.prisario.gallery.entity.ImageEntity;

import app.event.MainThreadEventBus;
import app.player.event.MediaPlayStateEvent;
import app.player.event.SubtitleChangeEvent;
import app.player.event.VideoChangedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's video player: a playlist and the MediaPlayer for its current item. Playback moves on
 * to the next item when one ends. Changes are posted on the main event bus. Call on the main
 * thread.
 */
public class PlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static PlayerManager instance;
    private final List<ImageEntity> playlist = new ArrayList<>();
    private final PlaybackState state = new PlaybackState();
    private int index = -1;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playWhenReady;
    private int startPosition;
    private boolean muted;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /** Loads the list with entity as the current item, to start at position (ms); nothing plays yet. */
    public void setPlaylist(List list, ImageEntity entity, int position) {
        playlist.clear();
        playlist.addAll(list);
        open(Math.max(0, playlist.indexOf(entity)), position);
    }

    public void play(List list, ImageEntity entity, int position) {
        setPlaylist(list, entity, position);
        play();
    }

    /** Starts or resumes the current item, as soon as it is ready. */
    public void play() {
        playWhenReady = true;
        if (prepared && !player.isPlaying()) {
            player.start();
            setState(PlaybackState.PLAYING);
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && player.isPlaying()) {
            player.pause();
            setState(PlaybackState.PAUSED);
        }
    }

    public boolean isPlaying() {
        return state.getState() == PlaybackState.PLAYING;
    }

    /** The playing position of the current item in ms. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : startPosition;
    }

    public ImageEntity getCurrentEntity() {
        return index >= 0 && index < playlist.size() ? playlist.get(index) : null;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null) {
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    /** Puts newItem in the place of the playlist item with oldItem's path (after a move or rename). */
    public void replaceItem(ImageEntity oldItem, ImageEntity newItem) {
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).getPath().equals(oldItem.getPath())) {
                playlist.set(i, newItem);
            }
        }
    }

    /** Takes the new subtitle of entity onto its playlist item. */
    public void onSubtitleChanged(ImageEntity entity) {
        for (ImageEntity item : playlist) {
            if (item.getPath().equals(entity.getPath())) {
                item.setSubtitlePath(entity.getSubtitlePath());
                item.setSubtitleOffset(entity.getSubtitleOffset());
                item.setSubtitleIndex(entity.getSubtitleIndex());
            }
        }
        MainThreadEventBus.getInstance().post(SubtitleChangeEvent.create());
    }

    private void open(int newIndex, int position) {
        release();
        index = newIndex;
        startPosition = position;
        ImageEntity entity = getCurrentEntity();
        if (entity == null) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setLooping(PlayerSettings.getInstance().getOptionIndex() == 1);
        try {
            player.setDataSource(entity.getPath());
            player.prepareAsync();
        } catch (Exception e) {
            release();
        }
        MainThreadEventBus.getInstance().post(VideoChangedEvent.create());
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        setState(PlaybackState.IDLE);
    }

    private void setState(int newState) {
        boolean wasPlaying = isPlaying();
        state.state = newState;
        if (wasPlaying != isPlaying()) {
            MainThreadEventBus.getInstance().post(MediaPlayStateEvent.create(isPlaying()));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        setMuted(muted);
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        setState(PlaybackState.PAUSED);
        if (playWhenReady) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (index + 1 < playlist.size()) {
            open(index + 1, 0);
        } else {
            playWhenReady = false;
            setState(PlaybackState.PAUSED);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        return true;
    }

    /** Shows the current item's picture on holder (null: no picture); call again after a change of item. */
    public void setDisplay(android.view.SurfaceHolder holder) {
        if (player != null) {
            try {
                player.setDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Length of the current item in ms, 0 until it is loaded. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        } else {
            startPosition = position;
        }
    }

    /** Plays the current item again and again instead of moving on. */
    public void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /** IDLE: nothing loaded; PAUSED: loaded, not playing; PLAYING. */
    public static class PlaybackState {
        public static final int IDLE = 0;
        public static final int PAUSED = 1;
        public static final int PLAYING = 2;
        private int state = IDLE;

        public int getState() {
            return state;
        }
    }
}
