/*
 * Settings screen for lock style, fingerprint unlock, lock timing, the security question, password
 * changes and uninstall protection through device admin. All stored state lives in GallerySettings
 * and in the system's device policy. Each click writes a setting and then calls refreshOptions,
 * which re-derives every check icon from that stored state. Password-reset and security-set
 * events, as well as activity results, refresh the screen again, and a CancelLockEvent closes it.
 */
package com.prisario.gallery.activity;

import app.album.AdController;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.common.ViewUtils;
import app.dialog.SettingsGuideDialog;
import app.dialog.ToggleChoiceDialog;
import app.event.CancelLockEvent;
import app.event.LockPrivateEventBus;
import app.event.PasswordResetEvent;
import app.event.SecuritySetFinishEvent;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.ResourceIdsGroupTwo;
import app.ids.StringRes;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.receiver.UninstallProtectionReceiver;

import org.greenrobot.eventbus.Subscribe;

import security.FingerprintHelper;

import theme.ThemeManager;

public class SecuritySettingActivity extends BaseGalleryActivity implements View.OnClickListener {

    private ColorImageView lockOffIcon;
    private ColorImageView lockOnIcon;
    private ColorImageView privateModeIcon;
    private ColorImageView timeoutImmediateIcon;
    private ColorImageView timeoutDelayedIcon;
    private ColorImageView timeoutNeverIcon;
    private TextView lockStatusText;
    private ColorImageView deviceAdminIcon;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    /**
     * Creates the DevicePolicyManager and the admin ComponentName on first use. The
     * uninstall-protection click handler uses both fields, and it relies on refreshOptions in
     * initView having called this first.
     */
    private boolean isAdminActive() {
        if (devicePolicyManager == null) {
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        if (adminComponent == null) {
            adminComponent = new ComponentName(this, UninstallProtectionReceiver.class);
        }
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    private void refreshOptions() {
        // Lock style 1 checks the "on" row; any other stored value checks the "off" row.
        if (GallerySettings.getInstance().getLockStyle() == 1) {
            lockOnIcon.setSelected(true);
            lockOffIcon.setSelected(false);
        } else {
            lockOnIcon.setSelected(false);
            lockOffIcon.setSelected(true);
        }

        // The icon named privateModeIcon is the fingerprint check and mirrors the stored
        // fingerprint setting.
        privateModeIcon.setSelected(FingerprintHelper.isFingerprintEnabled(this));

        // Lock-when-leaving-folder takes precedence. Otherwise isLockImmediately checks the
        // delayed row when true and the never row when false.
        if (GallerySettings.getInstance().isLockWhenLeaveFolder()) {
            timeoutImmediateIcon.setSelected(true);
            timeoutDelayedIcon.setSelected(false);
            timeoutNeverIcon.setSelected(false);
        } else {
            timeoutImmediateIcon.setSelected(false);
            if (GallerySettings.getInstance().isLockImmediately()) {
                timeoutDelayedIcon.setSelected(true);
                timeoutNeverIcon.setSelected(false);
            } else {
                timeoutDelayedIcon.setSelected(false);
                timeoutNeverIcon.setSelected(true);
            }
        }

        if (ImageActions.hasSecurityQuestion()) {
            lockStatusText.setText(StringRes.securityQuestionSet);
        } else {
            lockStatusText.setText(StringRes.securityQuestionNotSet);
        }
        deviceAdminIcon.setSelected(isAdminActive());
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            toolbar.setTitle(StringRes.securitySettings);
            // The menu is inflated only when AdController.enabled is set.
            if (AdController.enabled) {
                this.toolbar.inflateMenu(ResourceIdsGroupTwo.securitySettingMenu);
            }
        }

        findViewById(ResourceIds.lockOffItem).setOnClickListener(this);
        lockOffIcon = findViewById(ResourceIds.lockOffCheck);

        findViewById(ResourceIds.lockOnItem).setOnClickListener(this);
        lockOnIcon = findViewById(ResourceIds.lockOnCheck);
        privateModeIcon = findViewById(ResourceIds.fingerprintCheck);
        privateModeIcon.setOnClickListener(this);

        // Without fingerprint support the row, its header and its divider are all hidden, not just
        // disabled.
        if (!FingerprintHelper.isFingerprintSupported(this)) {
            findViewById(ResourceIds.fingerprintItem).setVisibility(View.GONE);
            findViewById(ResourceIds.fingerprintHeader).setVisibility(View.GONE);
            findViewById(ResourceIds.fingerprintDivider).setVisibility(View.GONE);
        }

        findViewById(ResourceIds.timeoutImmediateItem).setOnClickListener(this);
        timeoutImmediateIcon = findViewById(ResourceIds.timeoutImmediateCheck);

        findViewById(ResourceIds.timeoutDelayedItem).setOnClickListener(this);
        timeoutDelayedIcon = findViewById(ResourceIds.timeoutDelayedCheck);

        findViewById(ResourceIds.timeoutNeverItem).setOnClickListener(this);
        timeoutNeverIcon = findViewById(ResourceIds.timeoutNeverCheck);

        findViewById(ResourceIds.securityQuestionItem).setOnClickListener(this);
        lockStatusText = findViewById(ResourceIds.securityQuestionText);

        findViewById(ResourceIds.changePasswordItem).setOnClickListener(this);

        deviceAdminIcon = findViewById(ResourceIds.uninstallProtectionCheck);
        deviceAdminIcon.setOnClickListener(this);

        // Icons are filled from stored settings before the theme is applied.
        refreshOptions();

        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activitySecuritySetting;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2008 enables fingerprint only if a fingerprint is now enrolled. Any OK
        // result also refreshes, which covers the device-admin request with code 2011.
        if (requestCode == 2008 && FingerprintHelper.hasFingerprintEnrolled(this)) {
            GallerySettings.getInstance().setEnableFingerprint(true);
            refreshOptions();
        }
        if (resultCode == RESULT_OK) {
            refreshOptions();
        }
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        // Each lock style can be chosen only once its password exists: the "off" row needs the
        // hide password and the "on" row needs the number password. Otherwise the user is sent to
        // set one.
        if (id == ResourceIds.lockOffItem) {
            if (!TextUtils.isEmpty(GallerySettings.getInstance().getHidePassword())) {
                GallerySettings.getInstance().setLockStyle(0);
                refreshOptions();
            } else {
                SetPasswordActivity.startSetOther(this);
            }
        } else if (id == ResourceIds.lockOnItem) {
            if (!TextUtils.isEmpty(GallerySettings.getInstance().getSafeNumberPassword())) {
                GallerySettings.getInstance().setLockStyle(1);
                refreshOptions();
            } else {
                SetPasswordActivity.startSetOther(this);
            }
        } else if (id == ResourceIds.fingerprintCheck) {
            // With no enrolled fingerprint a guide dialog is shown. Otherwise the setting becomes
            // the opposite of what the icon shows.
            if (!FingerprintHelper.hasFingerprintEnrolled(this)) {
                new SettingsGuideDialog(this).show();
            } else {
                GallerySettings.getInstance().setEnableFingerprint(!privateModeIcon.isSelected());
                refreshOptions();
            }
        } else if (id == ResourceIds.timeoutImmediateItem) {
            // Only the leave-folder flag is set here; isLockImmediately is left as it was, since
            // the leave-folder flag decides the icons first.
            GallerySettings.getInstance().setLockWhenLeaveFolder(true);
            refreshOptions();
        } else if (id == ResourceIds.timeoutDelayedItem) {
            // The delayed and never rows both clear the leave-folder flag and differ only in
            // isLockImmediately: true for delayed, false for never.
            GallerySettings.getInstance().setLockImmediately(true);
            GallerySettings.getInstance().setLockWhenLeaveFolder(false);
            refreshOptions();
        } else if (id == ResourceIds.timeoutNeverItem) {
            GallerySettings.getInstance().setLockImmediately(false);
            GallerySettings.getInstance().setLockWhenLeaveFolder(false);
            refreshOptions();
        } else if (id == ResourceIds.securityQuestionItem) {
            SetPasswordActivity.startSecurity(this);
        } else if (id == ResourceIds.changePasswordItem) {
            SetPasswordActivity.startChange(this);
        } else if (id == ResourceIds.uninstallProtectionCheck) {
            // The requested state is the opposite of the icon, and the dialog callback acts on it.
            boolean enable = !deviceAdminIcon.isSelected();
            new ToggleChoiceDialog(this, enable, l -> {
                try {
                    // Turning protection off removes the admin directly and refreshes after 500
                    // ms. Any other case opens the system's add-admin screen with request code
                    // 2011, and an OK result refreshes in onActivityResult.
                    if (!enable && isAdminActive()) {
                        devicePolicyManager.removeActiveAdmin(adminComponent);
                        deviceAdminIcon.postDelayed(this::refreshOptions, 500);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                        startActivityForResult(intent, 2011);
                    }
                } catch (Exception ignored) {
                }
            }).show();
        }
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEventBus event) {
        openLockIfPrivate();
    }

    /**
     * A password reset or a finished security setup changes what refreshOptions shows, so both
     * events trigger it.
     */
    @Subscribe
    public void onPasswordChange(PasswordResetEvent event) {
        refreshOptions();
    }

    @Subscribe
    public void onSecuritySetFinish(SecuritySetFinishEvent event) {
        refreshOptions();
    }

}
