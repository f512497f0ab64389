/*
 * Runs the lock screen that sets, changes or resets the private album password, or verifies it
 * before another step. Which mode runs is chosen from boolean intent extras written by the static
 * start methods; each method uses its own request code. The LockView reports back through
 * onPasswordSet and onUnlocked, and fingerprint success also goes through onUnlocked. In change,
 * set-other and security modes the shared CountdownManager feeds tick and finish callbacks until
 * the current password is verified or the activity is destroyed. Bus events from elsewhere can
 * close the screen at any point.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;
import com.lb.library.AndroidUtil;

import app.event.CancelLockEvent;
import app.event.FingerprintErrorEvent;
import app.event.FingerprintSuccessEvent;
import app.event.LockPrivateEventBus;
import app.event.MainThreadEventBus;
import app.event.PasswordResetEvent;
import app.common.CountdownManager;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import app.util.DisplayUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import lock.LockCallback;

/**
 * 设置私密相册密码
 */
public class SetPasswordActivity extends BaseActivity implements LockCallback, CountdownManager.CountdownListener {

    private CustomToolbarLayout toolbarLayout;
    private LockView lockView;
    private boolean isReset;
    private boolean isChange;
    private boolean isSetOther;
    private boolean isSecurity;

    /**
     * Security mode takes precedence over every other flag. Otherwise lock style 1 uses the
     * pattern reset title and other styles use the plain one. Example: isSecurity true with a
     * saved question gives titleResetSecurity, whatever isReset says.
     */
    private void updateTitle() {
        int title = StringRes.titleSetPassword;
        if (isSecurity) {
            title = ImageActions.hasSecurityQuestion() ? StringRes.titleResetSecurity : StringRes.titleSetSecurity;
        } else if (GallerySettings.getInstance().getLockStyle() == 1) {
            if (isReset) title = StringRes.titleResetPatternPassword;
            else if (isChange) title = StringRes.titleChangePassword;
        } else {
            if (isReset) title = StringRes.titleResetPassword;
            else if (isChange) title = StringRes.titleChangePassword;
        }
        toolbarLayout.setTitle(getString(title));
    }


    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The extras are expected one at a time. With none set, the LockView stays in its default
        // state and the first password is set from scratch.
        isReset = getIntent().getBooleanExtra("is_reset", false);
        isChange = getIntent().getBooleanExtra("is_change", false);
        isSetOther = getIntent().getBooleanExtra("is_set_other", false);
        isSecurity = getIntent().getBooleanExtra("is_security", false);
        toolbarLayout = findViewById(ResourceIds.toolbarLayout);
        toolbarLayout.setup(this, StringRes.titleSetPassword);
        updateTitle();

        lockView = findViewById(ResourceIds.lockView);
        lockView.setCallback(this);
        if (isReset) {
            // Reset goes straight to entering a new password, with no check of the old one.
            lockView.showSetupMode();
        } else if (isChange || isSetOther || isSecurity) {
            lockView.startChangePassword();
        }

        // Only modes that first verify the current password listen for countdown ticks.
        // removeListener in onUnlocked and onDestroy undoes this.
        if (isChange || isSetOther || isSecurity) {
            CountdownManager.getInstance().addListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activitySetPassword;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void finish() {
        // Every finish path, including those triggered by bus events, hides the fingerprint prompt
        // first.
        if (lockView != null) lockView.hideFingerprint();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        CountdownManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /*******************************************  回调  ******************************************/

    @Override
    public void onPasswordSet() {
        // In reset, change and set-other modes the lock countdown is cancelled and the caller gets
        // RESULT_OK. A plain first-time set moves on to SetSecurityActivity instead. The posted
        // PasswordResetEvent also reaches this activity's own onPasswordReset, which finishes it
        // as well.
        if (isChange) ToastUtils.show(this, StringRes.toastPasswordChanged);
        else ToastUtils.show(this, StringRes.toastPasswordSet);
        if (isReset || isChange || isSetOther) {
            CountdownManager.getInstance().cancel();
            setResult(RESULT_OK);
        } else {
            AndroidUtil.start(this, SetSecurityActivity.class);
        }
        MainThreadEventBus.getInstance().post(PasswordResetEvent.create());
        finish();
    }

    @Override
    public void onUnlocked() {
        // Verification has passed, so countdown ticks are no longer shown. In change mode the view
        // then switches to entering the new password. In security mode control moves to
        // SetSecurityActivity, in reset form when a question already exists, and this screen
        // closes with RESULT_OK.
        CountdownManager.getInstance().removeListener(this);
        if (isChange) {
            lockView.showSetupMode();
        } else if (isSetOther) {
            lockView.toggleInputQuestion();
        } else if (isSecurity) {
            if (ImageActions.hasSecurityQuestion())
                SetSecurityActivity.startReset(this);
            else
                startActivityForResult(new Intent(this, SetSecurityActivity.class), 0);
            setResult(RESULT_OK);
            finish();
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onSecondTick(long leftSecondMillis) {
        try {
            if (lockView != null)
                lockView.showCountdown(leftSecondMillis);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCountdownFinished() {
        // Clears the lock view's countdown state and stops the shared countdown once the wait runs
        // out.
        lockView.resetState();
        CountdownManager.getInstance().cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockView != null) {
            // The layout is rebuilt for the current orientation on every resume. The fingerprint
            // prompt is skipped in reset mode and is posted so it runs after the view's pending
            // layout work.
            lockView.rebuildLayout(DisplayUtils.isLandscape(this));
            if (!isReset)
                lockView.post(new Runnable() {
                    @Override
                    public void run() {
                        lockView.showFingerprint();
                    }
                });
        }
    }

    /*******************************************  事件  ******************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Leaves the menu empty, yet any selected item still toggles the lock view mode and
        // refreshes the menu.
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (lockView != null) {
            lockView.toggleMode();
        }
        invalidateOptionsMenu();
        return true;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent event) {
        finish();
    }

    @Subscribe
    public void onFingerprintSuccess(FingerprintSuccessEvent event) {
        onUnlocked();
    }

    @Subscribe
    public void onFingerprintError(FingerprintErrorEvent event) {
        if (lockView != null) lockView.tintLockIcon();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEventBus event) {
        openLockIfPrivate();
    }

    /**
     * Caller's request code 3; the matching code is listed for each starter below (4 set-other, 2
     * reset, 0 plain, 1 security).
     */
    public static void startChange(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_change", true);
        activity.startActivityForResult(intent, 3);
    }

    public static void startSetOther(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_set_other", true);
        activity.startActivityForResult(intent, 4);
    }

    public static void startReset(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_reset", true);
        activity.startActivityForResult(intent, 2);
    }

    public static void start(BaseActivity activity) {
        activity.startActivityForResult(new Intent(activity, SetPasswordActivity.class), 0);
    }

    public static void startSecurity(BaseActivity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("is_security", true);
        activity.startActivityForResult(intent, 1);
    }
}
