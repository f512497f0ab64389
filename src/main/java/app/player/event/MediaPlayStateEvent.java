/*
 * Immutable flag for the new playing state; PlayerManager posts it only when that state flips
 * between playing and not playing.
 */
package app.player.event;

/** Posted when video playback starts or stops. */
public class MediaPlayStateEvent {
    private final boolean playing;

    private MediaPlayStateEvent(boolean playing) {
        this.playing = playing;
    }

    public static MediaPlayStateEvent create(boolean playing) {
        return new MediaPlayStateEvent(playing);
    }

    public boolean isPlaying() {
        return playing;
    }
}
