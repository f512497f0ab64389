/*
 * Main-looper handler for WelcomeActivity that turns the delayed message 10086 into an
 * interstitial, then opens the main screen once the ad callback runs.
 */
package com.prisario.gallery.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.album.AdManager;

final class WelcomeHandler extends Handler {

    /**
     * Strong reference to the activity; WelcomeActivity removes pending messages in onDestroy.
     */
    final WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity welcomeActivity, Looper looper) {
        super(looper);
        this.activity = welcomeActivity;
    }

    @Override
    public void handleMessage(Message message) {
        // Delayed start of the main screen after the splash
        if (message.what == 10086) {
            AdManager.showInterstitialMain(activity, () -> WelcomeActivity.launchMainActivity(activity));
        }
    }
}
