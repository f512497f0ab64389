package app.confirm;

import android.app.Activity;

/** Asking the user to confirm before an action runs. */
public final class ConfirmManager {
    private ConfirmManager() {
    }

    /** Shows a confirmation; onConfirm runs only when the user confirms. */
    public interface DialogProvider {
        void show(Activity activity, Runnable onConfirm);
    }
}
