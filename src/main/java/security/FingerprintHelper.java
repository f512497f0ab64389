package security;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import app.common.GallerySettings;
import app.event.FingerprintErrorEvent;
import app.event.FingerprintSuccessEvent;
import app.event.MainThreadEventBus;

/**
 * Fingerprint unlock over the system FingerprintManager (API 23+). A match posts
 * FingerprintSuccessEvent, a rejected finger or a sensor error FingerprintErrorEvent.
 */
public class FingerprintHelper {
    private final Context context;
    private CancellationSignal cancelSignal;

    public FingerprintHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    private static FingerprintManager manager(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return null;
        }
        try {
            return context.getSystemService(FingerprintManager.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** The device has a fingerprint sensor. */
    public static boolean isFingerprintSupported(Context context) {
        FingerprintManager fm = manager(context);
        try {
            return fm != null && fm.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** A sensor is there and at least one finger is enrolled in the system settings. */
    public static boolean hasFingerprintEnrolled(Context context) {
        FingerprintManager fm = manager(context);
        try {
            return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The user switched fingerprint unlock on and it can work on this device. */
    public static boolean isFingerprintEnabled(Context context) {
        return GallerySettings.getInstance().isEnableFingerprint() && hasFingerprintEnrolled(context);
    }

    public static boolean isAvailable(Context context) {
        return isFingerprintEnabled(context);
    }

    /** Starts listening for a finger; a listening session already running is kept. */
    public void start() {
        FingerprintManager fm = manager(context);
        if (fm == null || (cancelSignal != null && !cancelSignal.isCanceled())) {
            return;
        }
        final CancellationSignal signal = cancelSignal = new CancellationSignal();
        try {
            fm.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    ended(signal);
                    MainThreadEventBus.getInstance().post(new FingerprintSuccessEvent());
                }

                @Override
                public void onAuthenticationFailed() {
                    MainThreadEventBus.getInstance().post(new FingerprintErrorEvent());
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // A cancel by stop() is no error the user should see.
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        MainThreadEventBus.getInstance().post(new FingerprintErrorEvent());
                    }
                    ended(signal);
                }
            }, null);
        } catch (SecurityException e) {
            cancelSignal = null;
        }
    }

    private void ended(CancellationSignal signal) {
        if (cancelSignal == signal) {
            cancelSignal = null;
        }
    }

    public void stop() {
        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }
}
