package com.prisario.gallery.module.video.play.view;

import media.album.photo.gallery.R;

/** The player's control overlay modes, by name, indexed like VideoSettings.getOverlayMode(). */
public final class VideoOverlayView {
    public static final int[] MODE_NAMES = {R.string.j5_overlay_mode_0, R.string.j5_overlay_mode_1, R.string.j5_overlay_mode_2};

    private VideoOverlayView() {
    }
}
