/*
 * Shows a password check screen. LockView reports correct, wrong and exhausted attempts. Once
 * attempts run out, input is locked and the shared LockTimer counts down, and each tick passes the
 * remaining time to the view through onTick. A correct password or a PasswordResetEvent closes the
 * screen, and Back also posts a LockExitEvent.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.gallery.common.data.event.AppEventBus;
import app.gallery.common.data.event.LockExitEvent;
import app.gallery.common.data.event.PasswordResetEvent;
import app.gallery.common.util.LockTimer;
import c.b.a.h;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.lock.LockCallback;
import com.prisario.gallery.view.lock.LockView;

import media.album.photo.gallery.R;

public class LockActivtiy extends BaseActivity implements LockCallback, LockTimer.TimerListener {
    private LockView lockView;

    public static void launch(BaseActivity baseActivity) {
        baseActivity.startActivity(new Intent(baseActivity, LockActivtiy.class));
    }

    @Override
    public void onTick(long time) {
        try {
            LockView view = this.lockView;
            if (view != null) {
                view.setRemainingTime(time);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            toolbar.setTitle(R.string.lock_check_password);
        }
        LockView foundView = (LockView) findViewById(R.id.lock_view);
        this.lockView = foundView;
        foundView.setCallback(this);
        // Paired with removeListener in onDestroy, so the singleton timer stops calling back into
        // this activity once it is destroyed.
        LockTimer.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_set;
    }

    @Override
    public void onPasswordCorrect() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The exit event is posted before the default Back handling, so subscribers hear that the
        // lock was left without a correct password.
        AppEventBus.getInstance().post(new LockExitEvent());
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Re-lays out the lock view for the new configuration; onResume does the same on return.
        this.lockView.updateLayout();
    }

    @h
    public void onPasswordReset(PasswordResetEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.lockView.updateLayout();
    }

    @Override
    protected void onDestroy() {
        LockTimer.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onAttemptsExhausted() {
        // Input is locked before the countdown starts, and onTick then shows the time left.
        this.lockView.lockInput();
        LockTimer.getInstance().start();
    }

    @Override
    public void onPasswordWrong() {
    }

    @Override
    protected boolean isLockActivity() {
        return true;
    }
}
