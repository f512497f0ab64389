package app.player;

import media.album.photo.gallery.R;

/** Names of the play modes, indexed like PlayerSettings.getOptionIndex(). */
public final class PlayerOptionLabels {
    public static final int[] LABELS = {R.string.j5_play_mode_next, R.string.j5_play_mode_repeat, R.string.j5_play_mode_stop};

    private PlayerOptionLabels() {
    }
}
