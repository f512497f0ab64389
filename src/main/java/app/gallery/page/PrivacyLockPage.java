/*
 * Shows the privacy lock view and moves the host PrivacyActivity to its next controller once the
 * user unlocks. The page is the LockView's callback: a successful unlock or fingerprint event
 * hides the fingerprint prompt and calls selectController, and a password reset calls it directly.
 * Countdown ticks pass the remaining time to the lock view, and the finished countdown resets it.
 * Attaching shows the fingerprint prompt, and detaching hides it.
 */
package app.gallery.page;

import android.view.ViewGroup;

import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.view.lock.LockView;
import com.lb.library.AndroidUtil;

import app.common.CountdownManager;
import app.event.FingerprintErrorEvent;
import app.event.FingerprintSuccessEvent;
import app.event.MainThreadEventBus;
import app.event.PasswordResetEvent;
import app.event.ResumeEvent;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;
import lock.LockCallback;
import app.menu.MenuItem2;
import app.menu.MenuItemFactory;
import app.util.DisplayUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Lock screen for the privacy area. It takes countdown ticks from construction until detach, and
 * fingerprint, password-reset and resume events only while attached.
 */
public class PrivacyLockPage extends BaseGalleryPresenter implements LockCallback, CountdownManager.CountdownListener {
    private LockView lockView;

    public PrivacyLockPage(BaseGalleryActivity activity) {
        super(activity);
        initViews();
    }

    private void initViews() {
        // The countdown listener is added at construction, not in attach, and removed in detach,
        // after which the page is never attached again.
        CountdownManager.getInstance().addListener(this);
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.privacyLockLayout, null);
        lockView = rootView.findViewById(ResourceIds.lockView);
        lockView.setCallback(this);
    }

    @Override
    public List<MenuItem2> getMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItemFactory.create(DrawableIds.lockMenuIcon, DrawableIds.lockMenuIconAlt, StringRes.lockMenuTitle));
        list.add(MenuItemFactory.create(DrawableIds.settingsMenuIcon, DrawableIds.settingsMenuIconAlt, StringRes.settingsMenuTitle));
        return list;
    }

    @Override
    public void onSecondTick(long remaining) {
        // Ticks that arrive while lockView is null are skipped, and any exception thrown while
        // showing the countdown is caught and dropped.
        try {
            if (lockView != null) {
                lockView.showCountdown(remaining);
            }
        } catch (Exception e) {
        }
    }

    public void resetLockAsync() {
        if (lockView != null) {
            // Posted, so the fingerprint prompt is shown on a later UI pass rather than inside
            // attach.
            lockView.post(new Runnable() {
                @Override
                public void run() {
                    lockView.showFingerprint();
                }
            });
        }
    }

    public void pauseLock() {
        if (lockView != null) {
            lockView.hideFingerprint();
        }
    }

    @Override
    public void onUnlocked() {
        // The fingerprint prompt is hidden before the host switches controllers.
        pauseLock();
        ((PrivacyActivity) activity).selectController();
    }

    @Override
    public void attach(ViewGroup container) {
        MainThreadEventBus.getInstance().register(this);
        super.attach(container);
        resetLockAsync();
    }

    @Override
    public void detach() {
        pauseLock();
        CountdownManager.getInstance().removeListener(this);
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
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
        ((PrivacyActivity) activity).selectController();
    }

    @Subscribe
    public void onResume(ResumeEvent event) {
        if (lockView != null) {
            // Rebuilds the lock layout for the current orientation on each resume event.
            lockView.rebuildLayout(DisplayUtils.isLandscape(activity));
        }
    }

    @Override
    public void onCountdownFinished() {
        // Resets the lock view and cancels the shared countdown.
        lockView.resetState();
        CountdownManager.getInstance().cancel();
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes back, leaving it to the host.
        return false;
    }

    @Override
    public void onPasswordSet() {
        // Opens SetSecurityActivity, then after 500 ms switches the host to its next controller.
        ToastUtils.show(activity, StringRes.setSecurityHint);
        AndroidUtil.start(activity, SetSecurityActivity.class);
        lockView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((PrivacyActivity) PrivacyLockPage.this.activity).selectController();
            }
        }, 500L);
    }
}
