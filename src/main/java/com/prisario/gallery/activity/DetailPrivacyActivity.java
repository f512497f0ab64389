/*
 * Detail screen that registers for event delivery, finishing itself on a CancelLockEvent and
 * calling openLockIfPrivate on a LockPrivateEventBus event.
 */
package com.prisario.gallery.activity;

import app.event.CancelLockEvent;
import app.event.LockPrivateEventBus;
import org.greenrobot.eventbus.Subscribe;

public class DetailPrivacyActivity extends DetailActivity {
    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEventBus event) {
        openLockIfPrivate();
    }
}
