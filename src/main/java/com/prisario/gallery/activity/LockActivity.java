/*
 * Shows a lock screen whose LockView reports unlocks back through LockCallback, while it also
 * follows a shared countdown from CountdownManager. An unlock, whether from the view or from a
 * fingerprint success event, posts UnlockPrivateEvent and finishes; leaving with back posts
 * CancelLockEvent instead. The countdown listener is added in initView and removed in onDestroy.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;

import app.util.DisplayUtils;

import app.event.CancelLockEvent;
import app.event.FingerprintErrorEvent;
import app.event.FingerprintSuccessEvent;
import app.event.MainThreadEventBus;
import app.event.PasswordResetEvent;
import app.event.UnlockPrivateEvent;

import org.greenrobot.eventbus.Subscribe;

import lock.LockCallback;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import app.common.CountdownManager;

public class LockActivity extends BaseActivity implements LockCallback, CountdownManager.CountdownListener {
    private LockView lockView;

    public static void launch(BaseActivity baseActivity) {
        baseActivity.startActivity(new Intent(baseActivity, LockActivity.class));
    }

    /**
     * Shows each countdown tick on the lock view; any exception from the view is swallowed so a
     * tick does not crash the screen.
     */
    @Override
    public void onSecondTick(long secondMillis) {
        try {
            if (lockView != null) {
                lockView.showCountdown(secondMillis);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(ResourceIds.customToolbarLayout);
        toolbarLayout.setup(this, StringRes.lockTitle);
        lockView = findViewById(ResourceIds.lockView);
        lockView.setCallback(this);
        CountdownManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityLock;
    }

    @Override
    public void onUnlocked() {
        MainThreadEventBus.getInstance().post(new UnlockPrivateEvent());
        finish();
    }

    /**
     * Returns true so the base activity does not apply its lock check to the lock screen itself.
     */
    @Override
    protected boolean skipLockCheck() {
        return true;
    }

    @Override
    public void finish() {
        // Stops fingerprint listening before finishing, whichever path leads here.
        if (lockView != null) {
            lockView.hideFingerprint();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        MainThreadEventBus.getInstance().post(new CancelLockEvent());
        super.onBackPressed();
    }

    @Subscribe
    public void onFingerprintError(FingerprintErrorEvent event) {
        if (lockView != null) {
            lockView.tintLockIcon();
        }
    }

    @Subscribe
    public void onFingerprintSuccess(FingerprintSuccessEvent event) {
        onUnlocked();
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the layout for the current orientation on every resume. showFingerprint is
        // posted to the view's queue so it runs after the current UI pass.
        if (lockView != null) {
            lockView.rebuildLayout(DisplayUtils.isLandscape(this));
            lockView.post(() -> lockView.showFingerprint());
        }
    }

    @Override
    protected void onDestroy() {
        CountdownManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCountdownFinished() {
        // When the countdown ends, the view returns to its normal state and the shared countdown
        // is cancelled.
        lockView.resetState();
        CountdownManager.getInstance().cancel();
    }

    @Override
    public void onPasswordSet() {
    }
}
