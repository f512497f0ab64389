package com.prisario.adv.listener;

/**
 * Hears the app wall: its gift data (changed, loading from the server started or finished) and a
 * gift page (shown, closed, or not shown for the given reason). Each hearer takes the events it
 * needs.
 */
public interface GiftListener {
    default void notifyDataChanged() {
    }

    default void onLoadStarted() {
    }

    default void onLoadFinished() {
    }

    default void onShow() {
    }

    default void onClose() {
    }

    default void onError(String message) {
    }
}
