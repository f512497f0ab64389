/*
 * Hands the app-wall code the app's layout resource id for the gift display page.
 */
package com.prisario.adv;

import media.album.photo.gallery.R;

/** The app-wall layouts. */
public abstract class AdvLayouts {
    public static int gift_display_layout = R.layout.gift_display_layout;
}
