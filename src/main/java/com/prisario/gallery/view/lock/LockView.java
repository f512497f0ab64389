/*
 * Presents a lock screen that either unlocks against a stored password or sets a new one, entered
 * as a drawn pattern or, when inputMode is 1, on a four-digit keypad. The pattern view and keypad
 * report through the LockListener methods: onPasswordEntered checks an unlock attempt, or keeps a
 * first entry and saves it once a matching confirmation arrives, while failed unlocks are counted
 * in SecuritySp until the countdown is restarted at five. Flags that shape the screen, such as
 * restricted, verifying and changingPassword, take effect by re-inflating through refreshLayout
 * and rebuildLayout, which reread the stored password state and call updateViews.
 */
package com.prisario.gallery.view.lock;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.activity.SetSecurityActivity;

import app.common.CountdownManager;
import app.common.GallerySettings;
import app.common.ImageActions;

import app.prefs.SecuritySp;

import app.ids.DrawableIds;
import res.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StringRes;

import security.FingerprintHelper;
import lock.LockCallback;
import security.LockListener;

import theme.ThemeManager;

import app.language.ActivityUtils;

import app.util.DisplayUtils;

public class LockView extends LinearLayout
        implements View.OnClickListener, LockListener, Animation.AnimationListener {
    private LockCallback callback;
    private ImageView lockIcon;
    private PatternLockView patternView;
    private FingerprintHelper fingerprintHelper;
    /**
     * Starts from the saved lock style; flipped by toggleMode and toggleInputQuestion and saved
     * again only when a new password is confirmed.
     */
    private int inputMode = GallerySettings.getInstance().getLockStyle();
    /**
     * First entry while setting a password; empty or null means the next entry is a first one, and
     * it is cleared after each confirmation attempt and mode switch.
     */
    private String firstInput;
    /**
     * Local copy of the stored failure count, refreshed on each failed unlock and zeroed by
     * resetState.
     */
    private int errorCount = SecuritySp.getInstance().getKeyErrorCount();
    // 1 while unlocking with an existing password, 0 while setting a new one
    private int lockState;
    /**
     * Set by showSetupMode; forces setting mode and shows the mode switch while hiding the
     * security-question link.
     */
    private boolean restricted;
    private boolean hasSecurityQuestion;
    private boolean hasPassword;
    private TextView titleView;
    private TextView messageView;
    private ImageView modeIcon;
    private TextView subtitleView;
    private View securityView;
    private View switchView;
    private TextView forgetView;
    private String expectedPassword;
    /**
     * Set by toggleInputQuestion; forces setting mode and hides the security-question link.
     */
    private boolean verifying;
    private NumberPwdView numberPwdView;
    private NumberLockView numberLockView;
    private View numberView;
    private TranslateAnimation shakeAnimation;

    /**
     * Only changes which hints appear, picking the enter wording instead of the set wording.
     */
    private boolean changingPassword;
    private final int HINT_SET_NUMBER = StringRes.setNumberPasswordHint;
    private final int HINT_ENTER_NUMBER = StringRes.enterNumberPasswordHint;
    private final int HINT_CONFIRM_NUMBER = StringRes.confirmNumberPasswordHint;
    private final int ERROR_NUMBER_MISMATCH = StringRes.numberPasswordMismatch;

    public LockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshLayout();
        initShakeAnimation();
    }

    /**
     * Also picks expectedPassword from the store of the current mode, so it must run after every
     * mode change before an unlock attempt is checked.
     */
    private void updateViews() {
        forgetView.setVisibility(lockState == 1 ? View.GONE : View.VISIBLE);
        if (inputMode == 1) {
            expectedPassword = GallerySettings.getInstance().getSafeNumberPassword();
            messageView.setText(changingPassword || lockState == 1 ? HINT_ENTER_NUMBER : HINT_SET_NUMBER);
            patternView.setVisibility(View.INVISIBLE);
            numberView.setVisibility(View.VISIBLE);
            numberPwdView.setVisibility(View.VISIBLE);
            modeIcon.setImageResource(DrawableIds.numberModeSwitchIcon);
            titleView.setText(StringRes.numberModeSwitchText);
            subtitleView.setText(StringRes.numberModeSecurityText);
        } else {
            expectedPassword = GallerySettings.getInstance().getHidePassword();
            messageView.setText(changingPassword || lockState == 1 ? StringRes.enterPatternHint : StringRes.setPatternHint);
            patternView.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.INVISIBLE);
            numberPwdView.setVisibility(View.GONE);
            modeIcon.setImageResource(DrawableIds.patternModeSwitchIcon);
            titleView.setText(StringRes.patternModeSwitchText);
            subtitleView.setText(StringRes.patternModeSecurityText);
        }
        // The mode switch appears only when there is no password or in setup mode, so the mode
        // can't be changed while unlocking.
        switchView.setVisibility(hasPassword && !restricted ? View.GONE : View.VISIBLE);
        securityView.setVisibility(hasSecurityQuestion && !restricted && !verifying ? View.VISIBLE : View.GONE);
    }

    private void initShakeAnimation() {
        // Shakes the message 3 px left and right; the CycleInterpolator makes three swings within
        // 600 ms, and the listener, this view, blocks input for that time.
        shakeAnimation = new TranslateAnimation(-3.0F, 3.0F, 0.0F, 0.0F);
        shakeAnimation.setDuration(600L);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(new CycleInterpolator(3.0F));
        shakeAnimation.setAnimationListener(this);
    }

    private void refreshLayout() {
        rebuildLayout(DisplayUtils.isLandscape(getContext()));
    }

    private void inflateLayout(boolean landscape) {
        if (landscape) {
            View.inflate(getContext(), LayoutIds.lockViewLand, this);
        } else {
            View.inflate(getContext(), LayoutIds.lockView, this);
        }
        // Password and security-question state are reread on every inflate, so a rebuild reflects
        // what is currently stored.
        hasPassword = ImageActions.hasPrivacyPassword();
        hasSecurityQuestion = ImageActions.hasSecurityQuestion();
        lockState = hasPassword && !restricted && !verifying ? 1 : 0;
        lockIcon = findViewById(ResourceIds.lockIcon);
        lockIcon.setOnClickListener(this);
        // The fingerprint icon is shown only while unlocking on a device where fingerprint is
        // available.
        if (lockState == 1 && FingerprintHelper.isAvailable(getContext())) {
            lockIcon.setVisibility(View.VISIBLE);
        } else {
            lockIcon.setVisibility(View.GONE);
        }
        forgetView = findViewById(ResourceIds.lockForget);
        messageView = findViewById(ResourceIds.lockMessage);
        patternView = findViewById(ResourceIds.lockPattern);
        patternView.setListener(this);
        numberView = findViewById(ResourceIds.lockNumberLayout);
        numberPwdView = findViewById(ResourceIds.lockNumberPwd);
        numberLockView = findViewById(ResourceIds.lockNumberKeypad);
        numberLockView.setListener(this);
        // Links the dots to the keypad so NumberPwdView.resetInput can re-enable typing.
        numberPwdView.setNumberLock(numberLockView);
        switchView = findViewById(ResourceIds.lockSwitch);
        switchView.setOnClickListener(this);
        modeIcon = findViewById(ResourceIds.lockSwitchIcon);
        titleView = findViewById(ResourceIds.lockTitle);
        subtitleView = findViewById(ResourceIds.lockSubtitle);
        securityView = findViewById(ResourceIds.lockSecurity);
        securityView.setOnClickListener(this);
        updateViews();
    }

    public void onPasswordEntered(String password) {
        // Unlock branch: a match clears the input, notifies the callback and zeroes the stored
        // failure count.
        if (lockState == 1) {
            if (password.equals(expectedPassword)) {
                if (inputMode == 1) {
                    numberPwdView.resetInput();
                } else {
                    patternView.clearPattern();
                }
                if (callback != null) {
                    callback.onUnlocked();
                }
                SecuritySp.getInstance().setKeyErrorCount(0);
            } else {
                // The count is taken from storage plus one: stored 2 gives 3 and a plural message
                // with 2 tries left, stored 3 gives the singular message, and stored 4 reaches 5,
                // which clears the message and restarts the countdown.
                errorCount = (SecuritySp.getInstance().getKeyErrorCount() + 1);
                if (errorCount < 5) {
                    int remaining = 5 - errorCount;
                    showMessage(getResources().getString(remaining > 1 ? StringRes.attemptsRemainingPlural : StringRes.attemptsRemainingSingular, new Object[]{"" + remaining}));
                } else {
                    showMessage("");
                    CountdownManager.getInstance().restart();
                }
                SecuritySp.getInstance().setKeyErrorCount(errorCount);
            }
            return;
        }
        // Setting branch: the first entry is kept and the input cleared for the confirmation.
        if (TextUtils.isEmpty(firstInput)) {
            firstInput = password;
            if (inputMode == 1) {
                numberPwdView.resetInput();
                messageView.setText(HINT_CONFIRM_NUMBER);
            } else {
                patternView.clearPattern();
                messageView.setText(StringRes.confirmPatternHint);
            }
            return;
        }
        // A matching confirmation saves the password under the current mode, records that mode as
        // the lock style and resets the failure count; a mismatch shows an error.
        if (firstInput.equals(password)) {
            if (inputMode == 1) {
                numberPwdView.resetInput();
                GallerySettings.getInstance().setSafeNumberPassword(password);
            } else {
                patternView.clearPattern();
                GallerySettings.getInstance().setHidePassword(password);
            }
            GallerySettings.getInstance().setLockStyle(inputMode);
            SecuritySp.getInstance().setKeyErrorCount(0);
            if (callback != null) {
                callback.onPasswordSet();
            }
        } else {
            showMessage(getResources().getString(inputMode == 1 ? ERROR_NUMBER_MISMATCH : StringRes.patternMismatch));
        }
        // Cleared after either outcome, so a mismatch restarts setting from the first entry.
        firstInput = "";
    }

    /**
     * Called by the keypad with its digit count after each key press.
     */
    public void onPasswordChanged(int length) {
        if (numberPwdView != null) {
            numberPwdView.updateDots(length);
        }
    }

    public void onPatternTooShort(int count) {
        if (count < 4)
            showMessage(getResources().getString(StringRes.patternTooShort));
    }

    /**
     * Called by the keypad on its first digit to replace an error message with the hint; returns
     * early at five or more failures so the countdown text isn't overwritten.
     */
    public void updateHint() {
        if (errorCount >= 5) {
            return;
        }
        messageView.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
        int numberHint = changingPassword || lockState == 1 ? HINT_ENTER_NUMBER : HINT_SET_NUMBER;
        int patternHint = changingPassword || lockState == 1 ? StringRes.enterPatternHint : StringRes.setPatternHint;
        if (lockState == 1) {
            messageView.setText(inputMode != 1 ? patternHint : numberHint);
        } else if (TextUtils.isEmpty(firstInput)) {
            messageView.setText(inputMode != 1 ? patternHint : numberHint);
        } else {
            // A first entry is held, so the confirmation hint is shown.
            messageView.setText(inputMode == 1 ? HINT_CONFIRM_NUMBER : StringRes.confirmPatternHint);
        }
    }

    public void rebuildLayout(boolean landscape) {
        // Old children are removed first so the new layout doesn't sit beside the previous one.
        removeAllViews();
        inflateLayout(landscape);
    }

    public void toggleMode() {
        // Any mode other than 0 switches to 0.
        if (inputMode == 0) {
            inputMode = 1;
        } else {
            inputMode = 0;
        }
        // resetState rewrites the hint and clears inputs, updateViews then swaps the visible input
        // and the expected password, and any half-set first entry is discarded.
        resetState();
        updateViews();
        firstInput = "";
    }

    public void tintLockIcon() {
        // Uses the error text's color as the multiplier of a LightingColorFilter.
        if (lockIcon != null)
            lockIcon.setColorFilter(new LightingColorFilter(-1230021, 1));
    }

    public void startChangePassword() {
        changingPassword = true;
        refreshLayout();
    }

    public void showMessage(String message) {
        // Error color; the shake that follows disables input until its end, where onAnimationEnd
        // clears the entry.
        messageView.setTextColor(-1230021);
        messageView.setText(message);
        if (inputMode == 0)
            patternView.showError();
        messageView.startAnimation(shakeAnimation);
    }

    public void resetState() {
        // Zeroes failures both here and in storage, and clears the keypad, dots and pattern
        // whatever the mode is.
        setEnabled(true);
        showFingerprint();
        errorCount = 0;
        SecuritySp.getInstance().setKeyErrorCount(errorCount);
        messageView.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
        numberPwdView.resetInput();
        numberLockView.clearInput();
        patternView.clearPattern();
        patternView.setInputEnabled(true);
        if (inputMode == 1) {
            messageView.setText(changingPassword || lockState == 1 ? HINT_ENTER_NUMBER : HINT_SET_NUMBER);
        } else {
            messageView.setText(changingPassword || lockState == 1 ? StringRes.enterPatternHint : StringRes.setPatternHint);
        }
    }

    public void showSetupMode() {
        restricted = true;
        changingPassword = false;
        refreshLayout();
    }

    public void setCallback(LockCallback lockCallback) {
        callback = lockCallback;
    }

    public void toggleInputQuestion() {
        verifying = true;
        // Flips the mode and re-inflates; with verifying set, lockState comes out 0, so the user
        // sets a password in the new mode.
        if (inputMode == 1) {
            inputMode = 0;
        } else {
            inputMode = 1;
        }
        refreshLayout();
    }

    public void showFingerprint() {
        // Only in unlock state with fingerprint available; the helper is created once and reused.
        if (lockState != 0) {
            if (FingerprintHelper.isAvailable(getContext())) {
                if (fingerprintHelper == null)
                    fingerprintHelper = new FingerprintHelper(getContext());
                fingerprintHelper.start();
            }
        }
    }

    public void hideFingerprint() {
        if (fingerprintHelper != null)
            fingerprintHelper.stop();
    }

    public void showCountdown(long remaining) {
        // Disables input and stops fingerprint listening; the plural string is used for remaining
        // values above 1.
        setEnabled(false);
        hideFingerprint();
        messageView.setTextColor(-1230021);
        messageView.setText(getResources().getString(remaining > 1L ? StringRes.retryCountdownPlural : StringRes.retryCountdownSingular, new Object[]{"" + remaining}));
    }

    public void onAnimationEnd(Animation animation) {
        // The keypad is re-enabled only if the view itself is enabled, so a countdown's
        // setEnabled(false) survives the shake; the pattern is always re-enabled.
        if (inputMode == 1) {
            if (numberLockView != null) {
                numberLockView.setInputEnabled(isEnabled());
            }
            numberPwdView.updateDots(0);
        } else {
            patternView.setInputEnabled(true);
            patternView.clearPattern();
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        if (inputMode == 1) {
            numberLockView.setInputEnabled(false);
        } else {
            patternView.setInputEnabled(false);
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.lockIcon) {
            showFingerprint();
        } else if (id == ResourceIds.lockSwitch) {
            toggleMode();
        } else if (id == ResourceIds.lockSecurity) {
            SetSecurityActivity.startCheck(getContext());
        }
    }

    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (getContext() instanceof Activity) {
            ActivityUtils.updateConfiguration((Activity) getContext(), configuration);
        }
        // Orientation for the rebuild comes from the new configuration rather than from
        // DisplayUtils.
        rebuildLayout(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void setEnabled(boolean enabled) {
        // Only the current mode's input is switched; the lock icon and the view itself follow the
        // same flag.
        if (inputMode == 1) {
            numberLockView.setInputEnabled(enabled);
        } else {
            patternView.setInputEnabled(enabled);
        }
        lockIcon.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
