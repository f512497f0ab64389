/*
 * Gives the app-wall code the app's drawable resource id for the gift page's buy icon.
 */
package com.prisario.adv;

import media.album.photo.gallery.R;

/** The app-wall drawables. */
public abstract class AdvDrawables {
    public static int gift_page_buy_icon = R.drawable.gift_page_buy_icon;
}
