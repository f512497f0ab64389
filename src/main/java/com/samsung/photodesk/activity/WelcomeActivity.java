/*
 * Splash screen that shows its layout and posts message 0 to a WelcomeHandler after 2500 ms. If
 * the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, it skips the wait and opens
 * PhotoDeskActivity at once.
 */
package com.samsung.photodesk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lb.library.AndroidUtil;
import com.samsung.photodesk.activity.base.BaseActivity;

import media.album.photo.gallery.R;

public class WelcomeActivity extends BaseActivity {

    private Handler handler = new WelcomeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        final Intent intent = getIntent();
        // Skip the delay when the task is brought to front
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            openPhotoDesk();
        } else {
            handler.sendEmptyMessageDelayed(0, 2500);
        }
    }

    /**
     * Starts PhotoDeskActivity, applies the fade transition right after the start call as
     * overridePendingTransition requires, then calls AndroidUtil.end on this activity.
     */
    final void openPhotoDesk() {
        AndroidUtil.start(this, PhotoDeskActivity.class);
        overridePendingTransition(R.anim.intro_fade_in, R.anim.intro_fade_out);
        AndroidUtil.end(this);
    }
}
