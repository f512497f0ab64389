/*
 * Re-locks the screen after it returns from the background. onStop records the time when either
 * lock setting is on, and onRestart launches LockActivity when more than 500 ms have passed, the
 * top activity is this screen or one of three album screens, and a privacy password exists.
 */
package com.prisario.gallery.base;

import android.app.Activity;
import android.os.SystemClock;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;

import app.common.GallerySettings;
import app.common.ImageActions;

import app.util.AppHolder;

public abstract class BasePrivacyActivity extends BasePreviewActivity {

    /**
     * Elapsed realtime of the last stop that had a lock setting on; zero until then and not
     * cleared on restart.
     */
    private long lastStopTime;

    /** onRestart below does this screen's own lock check. */
    @Override
    protected boolean skipLockCheck() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (GallerySettings.getInstance().isLockImmediately() || GallerySettings.getInstance().isLockWhenLeaveFolder()) {
            lastStopTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        long now = SystemClock.elapsedRealtime();
        if (GallerySettings.getInstance().isLockImmediately() || GallerySettings.getInstance().isLockWhenLeaveFolder()) {
            // Ask for the lock again when coming back after more than half a second in the background.
            if (lastStopTime > 0 && now - lastStopTime > 500) {
                Activity topActivity = AppHolder.getInstance().getTopActivity();
                // The album screens are matched by substring of their class toString text.
                if ((topActivity == this || topActivity.getClass().toString().contains(AlbumImageActivity.class.toString()) || topActivity.getClass().toString().contains(AddressAlbumActivity.class.toString()) || topActivity.getClass().toString().contains(VideoAlbumActivity.class.toString())) && ImageActions.hasPrivacyPassword()) {
                    LockActivity.launch(this);
                }
            }
        }
    }
}
