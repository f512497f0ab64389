/*
 * Points the app-wall code at the app's colour resource for the gift page background.
 */
package com.prisario.adv;

import media.album.photo.gallery.R;

/** The app-wall colours. */
public abstract class AdvColors {
    public static int gift_page_back = R.color.gift_page_back;
}
