package app.slide;

import media.album.photo.gallery.R;

/**
 * Names of the slideshow settings: SLIDE_MODES indexed by GallerySettings.getSlideMode(),
 * SLIDE_ANIMS by getSlideAnimType().
 */
public final class SlideOptions {
    public static final int[] SLIDE_MODES = {R.string.slide_mode_in_order, R.string.slide_mode_repeat,
            R.string.slide_mode_shuffle, R.string.slide_mode_reverse};
    public static final int[] SLIDE_ANIMS = {R.string.slide_anim_random, R.string.slide_anim_fade,
            R.string.slide_anim_slide, R.string.slide_anim_zoom, R.string.slide_anim_rotate, R.string.slide_anim_flip};

    private SlideOptions() {
    }
}
